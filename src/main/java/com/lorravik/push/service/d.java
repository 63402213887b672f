package com.lorravik.push.service;

import com.lorravik.push.entity.LocalPushAction;
import com.lorravik.push.util.b;
import com.lorravik.push.util.e;
import com.lorravik.push.util.j;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runnable that serialises one local push (title, content, action, extras, time) to JSON, hands it
 * to e.a and then g.a under the same key.
 */
class d implements Runnable{
    
    final LocalPushAction c_3;
    final String b_3;
    final Map d;
    final c g;
    final String f;    
    final long e_2;
    final String a;
    
    d(c owner, String title, String content, LocalPushAction localpushaction, Map extras, long time, String suffix){
        g = owner;
        a = title;
        b_3 = content;
        c_3 = localpushaction;
        d = extras;
        e_2 = time;
        f = suffix;
    }

    @Override
    public void run(){
        try{
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("id", "");
            jsonobject.put("app", j.c(g.c));
            String titleText;
            if(b.a(a))
                titleText = "";
            else
                titleText = a;
            jsonobject.put("title", titleText);
            String contentText;
            if(b.a(b_3))
                contentText = "";
            else
                contentText = b_3;
            jsonobject.put("content", contentText);
            JSONObject actionJson = new JSONObject();
            Object mode;
            String val;
            if(b.a(c_3) || b.a(c_3.val))
                val = "";
            else
                val = c_3.val;
            actionJson.put("val", val);
            // tp falls back to 2 when the first check on c_3 holds.
            int tp;
            if(b.a(c_3))
                tp = 2;
            else
                tp = c_3.tp;
            actionJson.put("tp", tp);
            // mode flags packed as a binary number: noDelete, wakeUp, vibration, bell
            if(b.a(c_3) || b.a(c_3.mode))
                mode = Integer.valueOf(0);
            else
                mode = Integer.valueOf(Integer.parseInt((new StringBuilder()).append(c_3.mode.isNoDelete ? "1" : "0").append(c_3.mode.isWakeUp ? "1" : "0").append(c_3.mode.isVibration ? "1" : "0").append(c_3.mode.isBell ? "1" : "0").toString(), 2));
            // The four flags are read as a binary string with noDelete as the highest bit. For
            // example, noDelete on, wakeUp off, vibration on and bell on give "1011", which is 11.
            actionJson.put("mode", mode);
            jsonobject.put("action", actionJson);
            JSONObject extrasJson = new JSONObject();
            if(!b.a(d))
            {
                String key;
                // Keys are cast to String, so a non-String key throws ClassCastException, which
                // the catch below handles. Values are stored as given.
                for(Iterator iterator = d.keySet().iterator(); iterator.hasNext(); extrasJson.put(key, d.get(key)))
                    key = (String)iterator.next();

            }
            jsonobject.put("ex", extrasJson);
            jsonobject.put("time", e_2);
            String json = jsonobject.toString();
            // The key "local-push" + f must match the one passed to g.a on the next line.
            e.a((new StringBuilder()).append("local-push").append(f).toString(), json);
            // The delay is the target time minus now, so it is negative once the time has passed.
            g.a(e_2 - System.currentTimeMillis(), (new StringBuilder()).append("local-push").append(f).toString());
        }
        catch(Throwable throwable)
        {
            // Any failure, including one in e.a, skips every later step, so g.a is then never
            // called.
            throwable.printStackTrace();
        }
    }
}
