/*
 * Stand-in for the hybrid-app engine that hosts this project's modules (the engine itself is not
 * rebuilt here). Only the members the modules and the WeChat entry screen use, plus what a host
 * needs to load a module and route its activity results.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** The engine's WeChat module: holds the call a script left to hear of mini-program launches. */
public class UzWx {
    public static UZModuleContext miniToApp;
}
