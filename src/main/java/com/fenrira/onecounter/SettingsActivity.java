package com.fenrira.onecounter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the preference screen. A change of card style is left as a request in the
 * update_style_file_key preferences (1 basic, 2 advanced, 3 both), which
 * CounterSelectionActivity.onResume reads and clears; a new reset time moves the daily alarm.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        int request = key.equals(getString(R.string.setup_key)) ? 1 : key.equals(getString(R.string.setup_key_advanced)) ? 2 : 0;

        if (request != 0)
        {
            SharedPreferences updateStyles = getSharedPreferences(getString(R.string.update_style_file_key), MODE_PRIVATE);
            // Both styles changed since the main screen last read the request gives 1 | 2 = 3.
            int pending = updateStyles.getInt(getString(R.string.update_style_key), 0);
            updateStyles.edit().putInt(getString(R.string.update_style_key), pending | request).apply();
        }
        else if (key.equals(getString(R.string.time_key)))
        {
            CounterSelectionActivity.startAlarm(this);
        }
    }

    public static class SettingsFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
