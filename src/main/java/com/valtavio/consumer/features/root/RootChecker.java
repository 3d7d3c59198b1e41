package com.valtavio.consumer.features.root;

import java.util.ArrayList;

/**
 * Root detection for the device request.
 */
public class RootChecker {

    /**
     * True when `which su` finds an su binary, i.e. prints its path. A shell that cannot run the
     * command, or prints nothing, counts as not rooted.
     */
    public static boolean isDeviceRooted() {
        ArrayList<String> response = new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary);
        return response != null && !response.isEmpty();
    }
}
