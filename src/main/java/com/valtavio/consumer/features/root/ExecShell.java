/*
 * Runs a fixed command chosen from SHELL_CMD, here /system/xbin/which with the argument su, and
 * returns its standard output as a list of lines. It returns null when the process cannot be
 * started. A read error is printed and the lines read so far are returned.
 */
package com.valtavio.consumer.features.root;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ExecShell {
    public enum SHELL_CMD {

        /**
         * Each constant holds the argument array passed straight to Runtime.exec, with no shell
         * parsing.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        public String[] command;

        SHELL_CMD(String[] command) {

            this.command = command;

        }

    }

    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {

        String line = null;

        ArrayList<String> fullResponse = new ArrayList<String>();

        Process localProcess = null;

        try {

            localProcess = Runtime.getRuntime().exec(shellCmd.command);

        } catch (Exception e) {

            return null;

        }

        new BufferedWriter(

                new OutputStreamWriter(localProcess.getOutputStream()));

        BufferedReader in = new BufferedReader(

                new InputStreamReader(localProcess.getInputStream()));

        try {

            while ((line = in.readLine()) != null) {

                fullResponse.add(line);

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // Streams are closed and the process destroyed even after a read error.
            try {

                in.close();

                localProcess.getOutputStream().close();

                localProcess.getErrorStream().close();

            } catch (Exception e) {

                e.printStackTrace();

            }

            localProcess.destroy();

        }

        return fullResponse;

    }

}
