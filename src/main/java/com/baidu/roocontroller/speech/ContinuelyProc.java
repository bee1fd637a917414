/*
 * Repeats a caller-supplied action on a background thread every half second until stopped. start
 * makes a fresh worker and raises the shared volatile flag. stop clears the flag, interrupts the
 * thread and drops its reference, so a sleeping worker exits at once.
 */
package com.baidu.roocontroller.speech;

public enum ContinuelyProc {
    INSTANCE;

    volatile Thread continuer;

    volatile boolean working = false;


    void start(TargetOperation shallDo) {
        continuer = new Thread(new RestfulWorker(shallDo));
        working = true;
        continuer.start();
    }

    public void stop() {
        if(continuer != null) {
            working = false;
            continuer.interrupt();
            continuer = null;
        }
    }

    public boolean isWorking(){
        return working;
    }

    class RestfulWorker implements Runnable {

        TargetOperation shallDo;

        public RestfulWorker(TargetOperation shallDo) {
            this.shallDo = shallDo;
        }

        @Override
        public void run() {
            try {
                while (working) {
                    try {
                        shallDo.doWhat();
                        // An interrupt during this sleep ends the loop right away instead of
                        // waiting for the next flag check.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } finally {
                // Only the thread still registered as current clears the flag, so a worker ending
                // after a newer start has replaced it leaves the newer run on.
                if (continuer == Thread.currentThread()) {
                    working = false;
                }
            }
        }
    }

    interface TargetOperation {
        void doWhat();
    }
}
