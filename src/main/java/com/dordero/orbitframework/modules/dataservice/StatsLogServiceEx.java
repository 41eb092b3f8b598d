/*
 * Keeps stats records as strings in one SharedPreferences string set under stats_log, rebuilding
 * and writing the whole set on each change. add appends a record's toString, and markedSend
 * removes the first stored record whose parsed uuid matches. findAll and display parse or log what
 * is stored. Records are read back through IMStatsLog's string constructor, so it must accept what
 * toString produces.
 */
package com.dordero.orbitframework.modules.dataservice;

import android.util.Log;

import com.dordero.orbitframework.model.IMStatsLog;
import com.dordero.orbitframework.toolkit.SharePreferenceTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 用来记录所有的stats记录
 */
public class StatsLogServiceEx {

    /**
     * Each record is kept as its toString in a SharedPreferences string set, so identical strings
     * collapse into one entry. add and markedSend share one lock, so no write loses another's.
     */
    public static synchronized void add(IMStatsLog stats) {

        // The stored entries are copied into a new set, and that new set is written back instead
        // of the one getStringSet returned.
        HashSet<String> newSet = new HashSet<>();

        Set<String> logsSet =  SharePreferenceTool.getInstance().getStringSet("stats_log");
        // With no stored set yet, the first record starts from an empty one.
        if ( logsSet == null ) logsSet = new HashSet<>();

        newSet.addAll(logsSet);
        newSet.add(stats.toString());

        SharePreferenceTool.getInstance().putStringSet("stats_log",newSet);

    }

    public static synchronized void markedSend(IMStatsLog stats) {
        HashSet<String> newSet = new HashSet<>();

        Set<String> logsSet =  SharePreferenceTool.getInstance().getStringSet("stats_log");
        if ( logsSet == null ) logsSet = new HashSet<>();
        newSet.addAll(logsSet);

        Iterator<String> it = newSet.iterator();
        while ( it.hasNext() ) {
            String log = it.next();
            // Null entries are skipped rather than parsed.
            if ( log == null) continue;

            IMStatsLog statsLog = new IMStatsLog(log);
            // Only uuids are compared, so a stored record with the same uuid is removed even if
            // its other fields differ; when none match, nothing is written.
            if ( statsLog.getUuid().equals(stats.getUuid())) {
                // The break comes right after removing from newSet, so the iterator is never
                // advanced after the change.
                newSet.remove(log);
                SharePreferenceTool.getInstance().putStringSet("stats_log",newSet);
                break;
            }
        }

    }

    /**
     * Logs the count and then each stored entry under the given tag; nothing is logged when no set
     * is stored.
     */
    public static void display(String tag) {
        Set<String> logsSet =  SharePreferenceTool.getInstance().getStringSet("stats_log");

        if ( logsSet != null ) {

            Log.w("app_life2", "["+ tag + "]" + " logsSet.size = " + logsSet.size());

            for ( String log : logsSet ) {
                if ( log != null) {
                    Log.w("app_life2", "["+ tag + "]" + log);
                }

            }
        }
    }

    /**
     * Unlike the other members, this is an instance method. It returns an empty list when nothing
     * is stored, and its order follows the set's iteration, not insertion.
     */
    public ArrayList<IMStatsLog> findAll() {

        ArrayList<IMStatsLog> all = new ArrayList<IMStatsLog>();

        Set<String> logsSet =  SharePreferenceTool.getInstance().getStringSet("stats_log");
        if ( logsSet != null ) {
            for ( String log : logsSet) {
                if ( log != null) {
                    IMStatsLog statsLog = new IMStatsLog(log);
                    all.add(statsLog);
                }
            }

        }
        return all;
    }

}
