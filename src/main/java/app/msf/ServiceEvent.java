/*
 * Fixed set of named service events, whose ordinals follow declaration order.
 */
package app.msf;

public enum ServiceEvent {


    msfBoot,
    appRegister,
    unknown,
    msfHeartTimeTooLong,
    msfByNetChange,
    serverPush,
    fillRegProxy,
    createDefaultRegInfo,
    setAppQuit;

}
