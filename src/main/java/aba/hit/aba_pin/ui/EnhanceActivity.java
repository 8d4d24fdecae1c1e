/*
 * Hosts an EnhanceFragment in the content container, passing the intent's "data" bundle as its
 * arguments, and makes the toolbar's navigation icon act as back.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.R;

import android.view.View;

import hit.widgets.HITActivity;

public class EnhanceActivity extends HITActivity{
    @Override
    public void onGetView() {
        toolbar = findView(R.id.toolbar);
        EnhanceFragment fragment = new EnhanceFragment();
        // A missing "data" extra leaves the fragment with null arguments.
        fragment.setArguments(getIntent().getBundleExtra("data"));
        replaceFragment(fragment, R.id.content);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_enhance;
    }
}
