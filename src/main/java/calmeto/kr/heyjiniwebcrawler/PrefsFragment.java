/*
 * Preference screen whose alarm checkbox switches a repeating wake-up alarm for the CheckNewItem
 * service on or off. On each click the listener reads the checkbox's saved value and rebuilds the
 * same service PendingIntent. It then either replaces the schedule with a three-hour repeat or
 * cancels it, and shows a toast.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class PrefsFragment extends PreferenceFragment {
    CheckBoxPreference mAlarmCheckBox;
    Preference mFirst;
    AlarmManager alarm;
    PendingIntent pintent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        mAlarmCheckBox = (CheckBoxPreference) findPreference("checkbox_alarm");

        mAlarmCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The checkbox has already saved its toggled state when the click listener runs,
                // so this reads the new value.
                Boolean newValue = preference.getSharedPreferences().getBoolean("checkbox_alarm", false);

                // 1) Set intent
                Intent serviceIntent = new Intent(getActivity(), CheckNewItem.class);

                // 2) Createing	service	intent and schedule to occur:
                pintent =	PendingIntent.getService(getActivity(),	0,	serviceIntent,	0);
                alarm	= (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);


                if (newValue){
                    Log.d("Testing", "newValue >>> " + newValue);
                    // Cancel pending alarms
                    alarm.cancel(pintent);
                    // 1000 * 60 * 180 = 10,800,000 ms. RTC_WAKEUP with the current time fires the
                    // first run at once and wakes the device for each later run.
                    int repeatingTime = 1000 * 60 * 180; // 1000ms = 1sec,		60 * 180 : 3hr
                    alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatingTime, pintent);

                    Toast.makeText(getActivity(), "설정 되었습니다..", Toast.LENGTH_SHORT).show();
                }else{
                    Log.d("Testing", "newValue >>> " + newValue);
                    alarm.cancel(pintent);
                    Toast.makeText(getActivity(), "해제 되었습니다..", Toast.LENGTH_SHORT).show();
                }

                // Returning false lets the preference's default click handling continue.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_bright));

        return view;
    }
}
