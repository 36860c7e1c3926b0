// Stand-in platform server (see PlatformServer): the account requests of ptkj.Service and the
// ptkj/requests KHBaseHttp classes. Accounts live in memory for the run: password (the md5 the client
// sends), token, email, phone, the guest device and third-party ids. Verification codes are made here
// and kept in `codes` (by email or "areaCode-phone") for a run to read, as a user reads a mail or SMS.
package platform;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class AccountApi {

    /** One account. name is the login name: "<device>@yk" for a guest, "<id>@google"/"@facebook" for third-party. */
    public static final class Account {
        public final String uid;
        public String name;
        public String password = "";
        public String token = UUID.randomUUID().toString().replace("-", "");
        public String email = "";
        public String phone = "";
        public String bound = "";
        public String thirdType = "";

        Account(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last code sent to each email or "areaCode-phone". */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phones whose code was checked, so a register or bind may use them. */
    static final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    /** Accounts that passed a find-password or change check ("reset:"/"rebind:" + name). */
    static final Set<String> verified = ConcurrentHashMap.newKeySet();
    private static final Random random = new Random();
    private static int nextUid = 10001;

    static synchronized Account create(String name) {
        Account a = new Account(String.valueOf(nextUid++), name);
        accounts.put(name, a);
        return a;
    }

    static Account byUid(String uid) {
        for (Account a : accounts.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    static Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    static String phone(Map<String, String> p) {
        return p.getOrDefault("areaCode", "") + "-" + p.getOrDefault("phoneNumber", "");
    }

    static String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        return code;
    }

    static boolean codeOk(String to, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(to));
    }

    /** The reply of a login: data {uid, account, token} and the bound account and third type. */
    static JSONObject login(Account a, String name) throws Exception {
        return PlatformServer.ok().put("account", a.bound).put("thirdType", a.thirdType)
                .put("data", PlatformServer.json("uid", a.uid, "account", name, "token", a.token));
    }

    /** The reply of a bind: data {uid, name, token, facebook, google}. */
    static JSONObject bound(Account a) throws Exception {
        String facebook = "facebook".equals(a.thirdType) ? a.name.replace("@facebook", "") : "";
        String google = "google".equals(a.thirdType) ? a.name.replace("@google", "") : "";
        return PlatformServer.ok().put("data", PlatformServer.json("uid", a.uid, "name", a.bound.isEmpty() ? a.name : a.bound,
                "token", a.token, "facebook", facebook, "google", google));
    }

    static JSONObject register(Map<String, String> p, String email, String phone) throws Exception {
        String name = p.get("account");
        if (accounts.containsKey(name)) return PlatformServer.error(1002, "Account exists");
        Account a = create(name);
        a.password = p.get("password");
        a.email = email;
        a.phone = phone;
        return login(a, name);
    }

    /** Binds a guest or third-party account (uid) to a new account name with password, email or phone. */
    static JSONObject bind(Map<String, String> p, String email, String phone) throws Exception {
        Account a = byUid(p.get("uid"));
        if (a == null) return PlatformServer.error(1001, "No such account");
        String name = p.get("user");
        if (accounts.containsKey(name) || !a.bound.isEmpty()) return PlatformServer.error(1002, "Account exists");
        a.bound = name;
        a.password = p.get("password");
        if (email != null) a.email = email;
        if (phone != null) a.phone = phone;
        accounts.put(name, a);
        return bound(a);
    }

    static void register(PlatformServer server) {
        String base = "/platform/phone/new/";
        // Password login (account + password) and token login (account + token) share the path.
        server.api(base + "login", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null) return PlatformServer.error(1001, "No such account");
            if (p.containsKey("password")) {
                if (!a.password.equalsIgnoreCase(p.get("password"))) return PlatformServer.error(1003, "Wrong password");
                a.token = UUID.randomUUID().toString().replace("-", "");
            } else if (!a.token.equals(p.get("token"))) {
                return PlatformServer.error(1004, "Token expired");
            }
            return login(a, p.get("account"));
        });
        server.api(base + "visitor", p -> {
            String name = p.get("devicesn") + "@yk";
            Account a = accounts.get(name);
            return login(a != null ? a : create(name), name);
        });
        server.api(base + "thirdlogin", p -> {
            String type = p.get("type");
            if (p.getOrDefault("thirdlibid", "").isEmpty()) return PlatformServer.error(1005, "No third-party id");
            if ("facebook".equals(type) && !("token-" + p.get("thirdlibid")).equals(p.get("accesstoken"))) {
                return PlatformServer.error(1006, "Facebook token refused");
            }
            String name = p.get("thirdlibid") + "@" + type;
            Account a = accounts.get(name);
            if (a == null) {
                a = create(name);
                a.thirdType = type;
            }
            return login(a, name);
        });
        server.api(base + "bindVisitor", p -> {
            Account a = byUid(p.get("user_id"));
            if (a == null || !a.token.equals(p.get("token"))) return PlatformServer.error(1004, "Token expired");
            a.thirdType = p.get("third_type");
            a.bound = p.get("third_id") + "@" + a.thirdType;
            accounts.put(a.bound, a);
            return login(a, a.name);
        });
        server.api(base + "randomAccount", p -> {
            String name;
            do {
                name = "hz" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(name));
            return PlatformServer.ok().put("account", name);
        });
        server.api(base + "register", p -> register(p, p.get("email"), ""));
        server.api(base + "newRegister", p -> {
            if (!verifiedPhones.remove(phone(p))) return PlatformServer.error(1007, "Phone not verified");
            return register(p, "", phone(p));
        });
        server.api(base + "bind", p -> bind(p, p.get("email"), null));
        server.api(base + "newBind", p -> {
            if (!verifiedPhones.remove(phone(p))) return PlatformServer.error(1007, "Phone not verified");
            return bind(p, null, phone(p));
        });
        // Codes for a new phone (register, bind): the phone must be free.
        server.api(base + "sendPhoneMessage", p -> {
            if (byPhone(phone(p)) != null) return PlatformServer.error(1008, "Phone already used");
            sendCode(phone(p));
            return PlatformServer.ok();
        });
        server.api(base + "checkPhoneVerificationCode", p -> {
            if (!codeOk(phone(p), p.get("verificationcode"))) return PlatformServer.error(1009, "Wrong code");
            verifiedPhones.add(phone(p));
            return PlatformServer.ok();
        });
        // Find password: by the account's phone or email.
        server.api(base + "sendMessage", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !phone(p).equals(a.phone)) return PlatformServer.error(1010, "Phone does not match the account");
            sendCode(a.phone);
            return PlatformServer.ok();
        });
        server.api(base + "checkverificationcode", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !phone(p).equals(a.phone) || !codeOk(a.phone, p.get("verificationcode"))) {
                return PlatformServer.error(1009, "Wrong code");
            }
            verified.add("reset:" + p.get("account"));
            return PlatformServer.ok();
        });
        server.api(base + "sendMail", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || a.email.isEmpty() || !a.email.equalsIgnoreCase(p.get("email"))) {
                return PlatformServer.error(1011, "Email does not match the account");
            }
            sendCode(a.email);
            return PlatformServer.ok();
        });
        server.api(base + "checkVerificationCode", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !codeOk(a.email, p.get("verificationcode"))) return PlatformServer.error(1009, "Wrong code");
            verified.add("reset:" + p.get("account"));
            return PlatformServer.ok();
        });
        server.api(base + "resetPassword", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !verified.remove("reset:" + p.get("account"))) return PlatformServer.error(1012, "Not verified");
            a.password = p.get("newpassword");
            a.token = UUID.randomUUID().toString().replace("-", "");
            return PlatformServer.ok().put("data", PlatformServer.json("uid", a.uid, "account", p.get("account"), "token", a.token));
        });
        // Change the bound phone: code to the old one (1, 2), then to the new one (3, 4).
        server.api(base + "rebindPhone1", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !phone(p).equals(a.phone)) return PlatformServer.error(1010, "Phone does not match the account");
            sendCode(a.phone);
            return PlatformServer.ok();
        });
        server.api(base + "rebindPhone2", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !phone(p).equals(a.phone) || !codeOk(a.phone, p.get("verificationCode"))) {
                return PlatformServer.error(1009, "Wrong code");
            }
            verified.add("rebind:" + p.get("account"));
            return PlatformServer.ok();
        });
        server.api(base + "rebindPhone3", p -> {
            if (!verified.contains("rebind:" + p.get("account"))) return PlatformServer.error(1012, "Not verified");
            if (byPhone(phone(p)) != null) return PlatformServer.error(1008, "Phone already used");
            sendCode(phone(p));
            return PlatformServer.ok();
        });
        server.api(base + "rebindPhone4", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !verified.contains("rebind:" + p.get("account")) || !codeOk(phone(p), p.get("verificationCode"))) {
                return PlatformServer.error(1009, "Wrong code");
            }
            verified.remove("rebind:" + p.get("account"));
            a.phone = phone(p);
            return PlatformServer.ok();
        });
        // Change the bound email: code to the old one (1, 2), then the new email with that code (3).
        server.api(base + "rebindEmail1", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || a.email.isEmpty() || !a.email.equalsIgnoreCase(p.get("email"))) {
                return PlatformServer.error(1011, "Email does not match the account");
            }
            sendCode(a.email);
            return PlatformServer.ok();
        });
        server.api(base + "rebindEmail2", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !a.email.equalsIgnoreCase(p.get("email")) || !codeOk(a.email, p.get("verificationcode"))) {
                return PlatformServer.error(1009, "Wrong code");
            }
            return PlatformServer.ok();
        });
        server.api(base + "rebindEmail3", p -> {
            Account a = accounts.get(p.get("account"));
            if (a == null || !codeOk(a.email, p.get("verificationcode"))) return PlatformServer.error(1009, "Wrong code");
            codes.remove(a.email);
            a.email = p.get("email");
            return PlatformServer.ok();
        });
    }
}
