package com.zenbevio.so;

final class ExitHelper$1 implements Runnable {
    @Override
    public void run() {
        // Halts the whole process with status 0; no code after this call runs.
        System.exit(0);
    }
}
