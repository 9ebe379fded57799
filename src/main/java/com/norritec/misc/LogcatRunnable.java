package com.norritec.misc;

import java.io.IOException;

/**
 * Writes the logcat output to a file.
 */
public class LogcatRunnable implements Runnable {

    private String logPath = "";

    /**
     * constructor of class
     *
     * @param FullFileName full path of the log file
     * @param keep_hour not used
     */
    public LogcatRunnable(String FullFileName, int keep_hour) {
        logPath = FullFileName;
    }

    @Override
    /*
     -d                    // dump the log and exit
     -f filename           // write the log to the file
     -v time               // log including time stamps
     */
    public void run() {
        // Starts logcat as a separate process that dumps the log to logPath with time stamps.
        // run waits for it to finish, and a failed exec is only printed.
        String command[] = {
                "logcat",
                "-d",
                "-f",
                logPath,
                "-v",
                "time"

        };
        try {
            synchronized (this) {

                Runtime.getRuntime().exec(command).waitFor();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

    }


}
