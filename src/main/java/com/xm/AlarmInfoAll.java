/*
 * Keeps one shared queue of alarm maps, each keyed by Integer, reached through getInstance.
 * setAlarmInfoList appends non-null maps, and onClearData removes the oldest nums maps, or all
 * maps when nums is 0; both lock on the list object itself.
 */
package com.xm;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmInfoAll {



    private static  AlarmInfoAll instance=null;

    private ArrayList<HashMap<Integer, AlarmInfo>> alarmInfoList= new ArrayList<>();
    public AlarmInfoAll(){

    }

    public synchronized static AlarmInfoAll getInstance() {
        if(null==instance){
            instance=new AlarmInfoAll();
        }
        return instance;
    }
    public void setAlarmInfoList(HashMap<Integer, AlarmInfo> alarmInfo)
    {
        if(alarmInfo!=null) {
                synchronized (alarmInfoList) {
                    alarmInfoList.add(alarmInfo);
                }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller iterating it while other threads add or clear
     * must synchronize on the returned list, as setAlarmInfoList and onClearData do.
     */
    public ArrayList<HashMap<Integer, AlarmInfo>> getAlarmInfoList() {
        if(alarmInfoList==null)
        {
            alarmInfoList=new ArrayList<>();
        }
        return alarmInfoList;
    }
    public void onClearData(int nums)
    {
        synchronized (alarmInfoList) {
            if(nums!=0)
            {
                // Removes from the front, so nums=2 on [a,b,c] leaves [c]. A negative nums removes
                // nothing, and a nums above the size makes remove(0) throw
                // IndexOutOfBoundsException.
                for (int i=0;i<nums;i++)
                    alarmInfoList.remove(0);
            } else {
                alarmInfoList.clear();
            }

        }
    }

}
