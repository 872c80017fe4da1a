/*
 * Shows the no-work screen: onCreate lets the base activity set up first, inflates the no_work
 * layout that holds the two injected area spinners, then calls initWidgets, which reads the
 * serializable "students" list passed in the launching Intent.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.widget.Spinner;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;

import java.util.ArrayList;

public class HasNoWorkActivity extends BaseActivity {
    
    @InjectView(R.id.childArea)
    private Spinner childArea;
    
    @InjectView(R.id.tabArea)
    private Spinner tabArea;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_work);
        initWidgets();
    }
    
    private void initWidgets(){
        ArrayList st = (ArrayList)this.getIntent().getSerializableExtra("students");
    }
    
}
