/*
 * Each subclass passes a string resource id through the constructor. onCreate sets the shared
 * layout, installs its toolbar as the action bar and shows that title. The up arrow finishes the
 * screen instead of navigating to a parent screen.
 */
package com.lanletia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen with a toolbar that shows its title and a back arrow (layout activity_titled).
 */
public class TitledActivity extends AppCompatActivity {

    private final int title;

    protected TitledActivity(int title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
