package com.GalsaBex.HuiZhan;


/** Steps the payment tests share: a started game side with a user, and its product list. */
final class Pay {
    private Pay() {}

    /** Starts the app as the game does and waits for the init result. */
    static GameActivity start() throws Exception {
        Host.server();
        GameActivity activity = Host.launch();
        activity.WaitSplash("Splash");
        Host.until(() -> Host.sent().stream().anyMatch(s -> s.startsWith("Splash DoSplash")));
        activity.doBindUObj("Game");
        Host.await("Game OnMsg OnInitSuccess");
        return activity;
    }

    /** Logs in as a guest, and returns the user id. */
    static String login(GameActivity activity) throws Exception {
        String msg = Host.loginAsGuest(activity);
        return new org.json.JSONObject(msg.substring(msg.indexOf(';') + 1)).getString("uid");
    }

    /** The game side's product list request, answered. */
    static String products(GameActivity activity) {
        int before = Host.sent().size();
        activity.do_other_call("{\"action\":4}");
        Host.until(() -> Host.sent().size() > before && Host.sent().get(Host.sent().size() - 1).contains("OnGetProductList"));
        return Host.sent().get(Host.sent().size() - 1);
    }

    /** A purchase as the game side asks it, and the result it gets. */
    static String buy(GameActivity activity, String product) {
        int before = Host.sent().size();
        activity.goumaiItem("{\"productId\":\"" + product + "\",\"serverId\":\"S1\",\"roleId\":\"R1\"}");
        Host.until(() -> Host.sent().size() > before);
        return Host.sent().get(Host.sent().size() - 1);
    }

    static void role(GameActivity activity) {
        activity.do_record_role_info("{\"action\":99,\"serverId\":\"S1\",\"roleName\":\"Hero\",\"roleId\":\"R1\",\"evtName\":\"enter\"}");
    }
}
