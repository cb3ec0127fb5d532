/*
 * Starts the app's screen by calling DataModel.ClearDataModel and then JsonReader on a new
 * DataModel, and only after that adds MainFragment to the content view.
 */
package com.obtalin.hindichristiansong.UserInterface;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.hindichristiansong.Model.DataModel;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataModel.ClearDataModel();
        new DataModel(this).JsonReader();

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // here again would stack a second MainFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainFragment())
                    .commit();
        }
    }
}
