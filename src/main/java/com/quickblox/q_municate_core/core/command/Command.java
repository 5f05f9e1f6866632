package com.quickblox.q_municate_core.core.command;

import android.os.Bundle;

/**
 * A piece of work run with a Bundle of arguments, e.g. the extras of a broadcast.
 */
public interface Command {

    /** Extra holding the message of a failed command's broadcast. */
    String EXTRA_ERROR = "error";

    void execute(Bundle bundle);
}
