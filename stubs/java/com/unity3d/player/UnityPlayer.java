// Stand-in for Unity's com.unity3d.player.UnityPlayer: only UnitySendMessage, which records each
// message in `sent` (readable by a run or test) and prints it as one line to System.out.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent, in order, as {gameObject, method, message}. */
    public static final List<String[]> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        sent.add(new String[] {obj, method, msg});
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
