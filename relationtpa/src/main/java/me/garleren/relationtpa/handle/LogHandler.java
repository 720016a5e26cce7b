/*
 * Thin wrapper around the "Minecraft" java.util.logging logger; each constructor call publishes
 * that instance through the static getInstance field.
 */
package me.garleren.relationtpa.handle;

import java.util.logging.Logger;

public class LogHandler {

    private final Logger logger = Logger.getLogger("Minecraft");
    public static LogHandler getInstance;

    public LogHandler() {
        getInstance = this;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warn(String msg) {
        logger.warning(msg);
    }

    public void severe(String msg) {
        logger.severe(msg);
    }

}
