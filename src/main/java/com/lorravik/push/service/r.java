package com.lorravik.push.service;

class r implements Runnable {

    final q b;
    final String a;

    r(q owner, String message) {
        b = owner;
        a = message;
    }

    @Override
    public void run() {
        q.access$4300(b, a);
    }
}
