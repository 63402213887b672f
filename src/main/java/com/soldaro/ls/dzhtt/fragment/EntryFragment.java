/*
 * Shows an entry screen with one button. Tapping it reads the stored "StartFirst" value: for "1"
 * it closes the hosting activity, otherwise it asks the host StartFirstActivity to enter the app.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.StartFirstActivity;

public class EntryFragment extends Fragment {
    private SharedPreXML xml=SharedPreXML.getInstance();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_entry,null);
        v.findViewById(R.id.entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the else path the host is cast to StartFirstActivity, so hosting this
                // fragment anywhere else makes that cast throw ClassCastException.
                if(xml.getString("StartFirst").equals("1")){
                    getActivity().finish();
                }else{
                    StartFirstActivity activity= (StartFirstActivity) getActivity();
                    activity.entryApp();
                }
            }
        });
        return v;
    }
}
