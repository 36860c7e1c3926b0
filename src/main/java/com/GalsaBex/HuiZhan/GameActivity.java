/*
 * Bridges a Unity game to the SDK reached through IRABK.shared(). Unity calls the public methods
 * with JSON strings, and SDK callbacks go back to Unity as OnMsg messages through callUnityMethod.
 * Startup waits for three things, which may arrive in any order: permissions (requestPermission),
 * SDK initialization (initSuccess or initFailure) and the splash object name from WaitSplash. Each
 * of these calls initGame, which sends DoSplash once all three are present and then registers the
 * login, trade and share delegates. doBindUObj names the Unity object that receives messages and
 * replays the stored init result, and fetched store products are cached so goumaiItem can match
 * purchase requests against them.
 */
package com.GalsaBex.HuiZhan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teldatia.shuduiab.irab.BKProduct;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.LTUser;
import com.teldatia.shuduiab.irab.MKShareDelegate;
import com.teldatia.shuduiab.irab.QDShareType;
import com.teldatia.shuduiab.irab.QKInitCallBack;
import com.teldatia.shuduiab.irab.QYLoginCallBack;
import com.teldatia.shuduiab.irab.QZTradeDelegate;
import com.teldatia.shuduiab.irab.TLGameLevel;
import com.teldatia.shuduiab.irab.TQGameUser;
import com.teldatia.shuduiab.irab.ZRError;
import com.teldatia.shuduiab.irab.ptkj.RTPermissionManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback, QKInitCallBack, QYLoginCallBack, MKShareDelegate, QZTradeDelegate {
    /**
     * Set once the permission step is finished or skipped; initGame does nothing while it is
     * false.
     */
    boolean permissionDone;
    private static final String TAG = "ZhouHui";
    private String gameObjectName;
    /**
     * Payload replayed by doBindUObj: the JSON built in initSuccess, or the error message from
     * initFailure.
     */
    protected String initRet;
    /**
     * Argument of the DoSplash message: "zero" or "slient" depending on the SDK game level, and
     * left empty for any other level.
     */
    protected String splashRet;
    /**
     * 0 means no init result is pending (none yet, or already replayed by doBindUObj), 1 means
     * success and -1 means failure.
     */
    protected int initState;
    private String splashGoName;
    /**
     * Guards against sending DoSplash more than once.
     */
    private boolean splashFlag;
    private boolean autoLogin;
    /**
     * Filled by requestProductsSuccess and stays null until a product list arrives, so goumaiItem
     * depends on action 4 of do_other_call having succeeded first.
     */
    private BKProduct cacheProducts[];
    /**
     * Counts permission prompts shown in this activity instance, so refusals cannot loop forever.
     */
    int reqPermissionNum = 0;
    
    public GameActivity() {
        permissionDone = false;
        gameObjectName = null;
        initRet = "";
        splashRet = "";
        initState = 0;
        splashGoName = null;
        splashFlag = false;
        autoLogin = false;
        PermissionKey = "Permission_Key_Pref";
        permissionReqCode = 123;
    }

    final String PermissionKey;
    final int permissionReqCode;

    protected void onCreate(Bundle bundle)
    {
        Log.d("ZhouHui", "MainActivity onCreate");
        // The init delegate is registered before super.onCreate so initSuccess or initFailure can
        // reach this activity whenever the SDK reports.
        IRABK.shared().setInitDelegate(this);
        super.onCreate(bundle);
        requestPermission();
    }

    /**
     * A stored preference value above 0 means an earlier run finished this step, so the check is
     * skipped. Below API 23 there is nothing to ask at runtime, and the step is marked done at
     * once.
     */
    void requestPermission() {
        Log.w("ZhouHui", "request permission...");
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean flag = sharedPreferences.getInt(PermissionKey, 0) > 0;
        if(!flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The overlay permission is not a runtime one: the float window asks for it in settings.
            String permissions[] = new String[2];
            permissions[0] = "android.permission.READ_PHONE_STATE";
            permissions[1] = "android.permission.WRITE_EXTERNAL_STORAGE";
            flag = false;
            for(int i = 0; i < permissions.length; i++)
            {
                int state = ContextCompat.checkSelfPermission(this, permissions[i]);
                // Any result other than PERMISSION_GRANTED counts as missing.
                if(state != PackageManager.PERMISSION_GRANTED)
                {
                    Log.w("ZhouHui", "need permission..." + permissions[i] + "  " + state);
                    flag = true;
                }
            }

            // After five refused prompts, stop asking and continue as if granted
            if(reqPermissionNum >= 5 && flag) {
                Log.e("ZhouHui", "弹出"+reqPermissionNum+"次权限都不够，不管了");
                flag = false;
            }
            if(flag) {
                // The counter goes up before the dialog is shown, so each call that really prompts
                // counts toward the limit of five.
                reqPermissionNum +=1;
                (new RTPermissionManager()).requestMultiplyPermissions(permissions, this, permissionReqCode, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.w("ZhouHui", "权限用户点击了取消按钮");
                    }
                });
            } else {
                permissionDone = true;
                android.content.SharedPreferences.Editor preference = sharedPreferences.edit();
                // Writing 1 makes later launches skip the whole check.
                preference.putInt(PermissionKey, 1);
                preference.apply();
                preference.commit();
                initGame();
            }
        } else {
            permissionDone = true;
            initGame();
        }
    }

    /**
     * When every result is granted, the game starts. Otherwise requestPermission runs again, which
     * prompts again until the five-prompt limit is reached. An empty results array counts as all
     * granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] granted) {
        // Results for codes other than permissionReqCode are ignored.
        if(requestCode != permissionReqCode)
            return;
        boolean granted_all = true;
        for(int i = 0; i < granted.length; i++)
        {
            int result = granted[i];
            if(result != PackageManager.PERMISSION_GRANTED)
            {
                granted_all = false;
                Log.w("ZhouHui", "permission granted=false " + permissions[i] + "  " + result);
            }
        }

        if(granted_all) {
            permissionDone = granted_all;
            initGame();
        } else requestPermission();
    }
    
    /**
     * Both gates must hold: permissions done and an init result pending. The second check, on
     * splashGoName and splashFlag, delays the splash until Unity has called WaitSplash and ensures
     * it runs only once.
     */
    void initGame() {
        if (!permissionDone || initState == 0) {
            Log.d("ZhouHui", "initGame 异常 1");
            return;
        }
        if (!TextUtils.isEmpty(splashGoName) && !splashFlag) {
            Log.d("ZhouHui", "initGame 回调");
            splashFlag = true;
            UnityPlayer.UnitySendMessage(splashGoName, "DoSplash", splashRet);
            // The login, trade and share delegates are registered only here, after the splash is
            // sent, so their callbacks cannot reach Unity before startup completes.
            IRABK.shared().setLoginDelegate(this);
            IRABK.shared().setTradeDelegate(this);
            IRABK.shared().setShareDelegate(this);
        }
    }
    
    /**
     * Called from Unity with the name of the object that handles DoSplash. If permissions and init
     * are already done, the splash is sent immediately.
     */
    public void WaitSplash(String goName) {
        splashGoName = goName;
        Log.e("ZhouHui", "bind WaitSplash gameObjectName=" + splashGoName);
        initGame();
    }

    /**
     * Replays a pending init result to the newly bound object, then resets initState to 0 so the
     * result is delivered only once.
     */
    public void doBindUObj(String option) {
        
        gameObjectName = option;
        Log.e("ZhouHui", "bind gameObjectName=" + gameObjectName);
        
        switch(initState)
        {
            case -1:
                callUnityMethod("OnInitFailed", initRet);
                break;
            case 1: 
                callUnityMethod("OnInitSuccess", initRet);
                break;
            default:
                break;
        }
        
        initState = 0;
        return;
    }

    /**
     * Every message goes to the bound object's OnMsg method as "name;payload". For example,
     * ("OnPayResult", "success") is sent as "OnPayResult;success", while a null payload sends just
     * the name. Nothing is sent until doBindUObj has set gameObjectName.
     */
    public void callUnityMethod(String name, String payload)
    {
        if(TextUtils.isEmpty(gameObjectName))
        {
            Log.e("unity.support", "gameObject is null, please set gameObject first");
            return;
        }
        
        String callStr = payload;
        if(payload != null)
            callStr = name + ";" + payload;
        else
            callStr = name;
        
        UnityPlayer.UnitySendMessage(gameObjectName, "OnMsg", callStr);
    }

    /**
     * If a user is already logged in, the stored uid and token are reported straight away.
     * Otherwise automatic login is started, and its outcome reaches Unity through loginSuccess,
     * loginFailure or loginCancelled.
     */
    public void doLogin(String s)
    {
        IRABK irabk = IRABK.shared();
        if(!IRABK.shared().userHasLogged())
        {
            irabk.automaticLogin(this);
            return;
        }
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("uid", irabk.getUser().getID());
            jsonobject.put("token", irabk.getUser().getToken());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        callUnityMethod("OnLoginSuccess", jsonobject.toString());
    }

    public void doLogout(String s)
    {
        Log.d("ZhouHui", "MainActivity doLogout");
        IRABK irabk = IRABK.shared();
        // The user center opens only for a logged-in user, but the float window is dismissed in
        // every case.
        if(irabk.userHasLogged())
            irabk.presentUserCenter(this);
        irabk.dismissFloatWindow(this);
    }

    /**
     * Expects JSON with productId, serverId and roleId, where ext, ext2 and beanId are optional
     * and map to extra1, extra2 and number. Only the first cached product with a matching
     * identifier is bought, and nothing happens if no user is logged in. A missing field, or a
     * null product cache, throws inside the try block and is only logged; the result arrives later
     * in buyProductSuccess or buyProductFailure.
     */
    public void goumaiItem(String data)
    {
        Log.d("ZhouHui", "doPay " + data);
        String pid = null;

        try
        {
            JSONObject jsonobject = new JSONObject(data);
            pid = jsonobject.getString("productId");

            for(int i = 0; i < cacheProducts.length; i++)
            {
                BKProduct irabproduct = cacheProducts[i];
                if(!pid.equals(irabproduct.getIdentifier()))
                    continue;
                IRABK irabk = IRABK.shared();
                if(irabk.userHasLogged())
                {
                    HashMap<String,String> hashmap  = new HashMap<String, String>();
                    hashmap .put("server", jsonobject.getString("serverId"));
                    hashmap .put("role", jsonobject.getString("roleId"));

                    if (jsonobject.has("ext"))
                    hashmap.put("extra1", jsonobject.getString("ext"));

                    if (jsonobject.has("ext2"))
                        hashmap.put("extra2", jsonobject.getString("ext2"));

                    if (jsonobject.has("beanId"))
                        hashmap.put("number", jsonobject.getString("beanId"));

                    irabk.purchaseProduct(this, irabproduct, hashmap);
                }
                break;
            }
        }
        catch(Exception exception)
        {
            Log.e("ZhouHui", exception.toString());
        }
    }


    /**
     * Dispatches on the integer "action" field. Only actions 100, 101 and 8 return a value. Every
     * other action, an unknown action or a parse error returns an empty string.
     */
    public String do_other_call(String data)
    {
        Log.d("ZhouHui", "doOtherCall " + data);
        try
        {
            JSONObject jsonobject = new JSONObject(data);
            int action = jsonobject.getInt("action");
            if(action == 100) {
                return IRABK.shared().getSDKDeviceID(this);
            }
            if(action == 101) {
                LTUser user = IRABK.shared().getUser();
                boolean isGuest = user.isGuestAccount();
                // Converts the flag to "true" or "false" for the caller.
                return "" + isGuest;
            }
            
            switch(action)
            {

                case 1: {
                    String serverId = jsonobject.getString("serverId");
                    String roleId = jsonobject.getString("roleId");
                    String locale = IRABK.shared().getLocale();

                    // The role and server IDs come from the request, while the locale is taken
                    // from the SDK.
                    TQGameUser user = new TQGameUser(roleId, serverId, locale);
                    IRABK.shared().presentFloatWindow(this, user);
                } break;
                case 2: {
                    IRABK.shared().dismissFloatWindow(this);
                }
                    break;
                case 3: {
                    IRABK irabk = IRABK.shared();
                    if(irabk.userHasLogged())
                        irabk.presentUserCenter(this);
                } break;
                case 4: {
                    // The product list arrives asynchronously in requestProductsSuccess or
                    // requestProductsFailure, which also fills cacheProducts.
                    IRABK.shared().getProductsFromStore(this);
                } break;
                case 5: {
                    IRABK irabk_share = IRABK.shared();
                    LTUser user = irabk_share.getUser();
                    irabk_share.getShare(QDShareType.Facebook).showFB(this, user);
                }
                break;
                case 6: {
                    IRABK.shared().showAIHelpCenter(this);
                } break;
                case 7:{
                    IRABK.shared().startAIHelpConversation(this);
                } break;
                case 8: {
                    String language = IRABK.shared().getSetUpLanguage(this);
                    // A null language is returned as an empty string.
                    if (language == null || language == "")
                    {
                        language = "";
                        return language;
                    }
                    else {
                        return language;
                    }
                }
                default:
                    break;
            }
        }
        catch(Exception exception)
        {
            Log.e("ZhouHui", exception.toString());
        }
        return "";

    }
    /**
     * Forwards game progress events to the SDK by "action". Action 99 submits the server, role
     * name and role ID and also sends the named event. Action 100 sends only the named event.
     * Actions 1, 2, 11, 12 and 13 mark fixed milestones. Unknown actions and parse errors do
     * nothing.
     */
    public void do_record_role_info(String data)
    {
        Log.d("ZhouHui", "doRecordUeserInfo " + data);
        try
        {
            JSONObject jsonobject = new JSONObject(data);
            int action = jsonobject.getInt("action");
            switch(action)
            {
                default:
                    return;

                case 100: {
                    String evtName = jsonobject.getString("evtName");
                    IRABK.shared().sendCustomEventStatistics(getApplicationContext(), evtName);
                } return;
                case 99: {
                    String serverId = jsonobject.getString("serverId");
                    String roleName = jsonobject.getString("roleName");
                    String roleId = jsonobject.getString("roleId");
                    IRABK.shared().submitGameUserInfor(serverId, roleName, roleId);

                    String evtName = jsonobject.getString("evtName");
                    IRABK.shared().sendCustomEventStatistics(getApplicationContext(), evtName);
                } return;
                case 1:{
                    IRABK.shared().startPrepare(getApplicationContext());
                }return;
                case 2:{
                    IRABK.shared().finishPrepare(getApplicationContext());
                }return;
                case 11: {
                    IRABK.shared().gameServerSelected(getApplicationContext());
                }return;

                case 12:
                {
                    IRABK.shared().gameRoleCreated(getApplicationContext());
                }return;

                case 13:
                {
                    IRABK.shared().theNoviceTutorialHasPassed(getApplicationContext());

                }return;
            }
        }
        catch(Exception exception)
        {
            Log.e("ZhouHui", exception.toString());
        }
    }

    protected void onResume()
    {
        super.onResume();
        // The SDK is marked active or inactive following the activity's own resume and stop.
        IRABK.shared().active(this);
    }

    protected void onStop()
    {
        super.onStop();
        IRABK.shared().inactive(this);
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        IRABK.shared().onConfigurationChanged(configuration, this);
    }

    protected void attachBaseContext(Context context)
    {
        // The SDK may replace the base context, so its returned context is the one passed to
        // super.
        context = IRABK.shared().attachBaseContext(context);
        super.attachBaseContext(context);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The SDK sees each result first. Only results it does not handle are passed on to the
        // superclass.
        if(IRABK.shared().onActivityResult(this, requestCode, resultCode, intent))
            return;
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is reported to Unity as OnExit with payload "exit" and is not passed to
        // super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Log.d("ZhouHui", "按下了back键:");
            callUnityMethod("OnExit", "exit");
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
        
    }
    
    /**
     * Records success and builds initRet. For example, with no logged-in user at level ONE,
     * initRet is {"autoLogin":true,"slient":true} and splashRet is "slient". autoLogin is only
     * ever set to true here, never reset. The result is delivered later through doBindUObj and
     * initGame.
     */
    public void initSuccess(IRABK irabk)
    {
        Log.i("ZhouHui",  "init success");
        initState = 1;
        boolean silent = false;
        if(!IRABK.shared().userHasLogged())
            autoLogin = true;
        TLGameLevel gameLevel = IRABK.shared().getSDkGameLevel();
        if(gameLevel == TLGameLevel.ZERO)
        {
            splashRet = "zero";
            silent = false;
        }else if(gameLevel == TLGameLevel.ONE)
        {
            splashRet = "slient";
            silent = true;
        }
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("autoLogin", autoLogin);
            jsonobject.put("slient", silent);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        initRet = jsonobject.toString();
        initGame();
    }
    
    public void initFailure(ZRError error)
    {
        Log.i("ZhouHui", "init failed " + error.getMessage());
        // -1 makes doBindUObj send OnInitFailed with the error message, and it still lets initGame
        // proceed to the splash.
        initState = -1;
        initRet = error.getMessage();
        initGame();
    }


    
    /**
     * Sends the same uid and token JSON that doLogin sends for an already logged-in user.
     */
    public void loginSuccess(LTUser user) {
        String uid = user.getID();
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("uid", uid);
            jsonobject.put("token", user.getToken());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d("ZhouHui", "login success " + uid);
        callUnityMethod("OnLoginSuccess", jsonobject.toString());
    }

    public void loginFailure(ZRError error) {
        Log.i("ZhouHui", "login failed" + error);
        // Failure payloads use the form "failed+" followed by the SDK error message. Pay and
        // product-list failures below use the same form.
        callUnityMethod("OnLoginFailed", "failed+" + error.getMessage());
    }


    public void loginCancelled() {
        Log.i("ZhouHui", "public void loginCancelled");
        callUnityMethod("OnLoginFailed", "cancel");
    }

    public void onShareCancel()
    {
        Log.i("ZhouHui", "facebook onShareCancel");
        callUnityMethod("OnShareResult", "cancel");
    }

    public void onShareError()
    {
        Log.i("ZhouHui", "facebook onShareError");
        callUnityMethod("OnShareResult", "error");
    }

    public void onShareSuccess()
    {
        Log.i("ZhouHui", "facebook onShareSuccess");
        callUnityMethod("OnShareResult", "success");
    }


    public void buyProductFailure(ZRError error) {
        Log.i("ZhouHui", "buyProductFailure--"+error.getMessage());
        callUnityMethod("OnPayResult", "failed+" + error.getMessage());
    }

    public void buyProductSuccess(Map<String, Object> map) {
        Log.i("ZhouHui", "buyProductSuccess");
        callUnityMethod("OnPayResult", "success");
    }

    public void requestProductsFailure(ZRError error) {
        Log.i("ZhouHui", "requestProductsFailure");
        callUnityMethod("OnGetProductList", "failed+" + error.getMessage());
    }

    /**
     * Each product object is added to the array before its fields are filled, which works because
     * the array holds a reference to it. If an exception occurs partway, the products built so far
     * are still sent to Unity.
     */
    public void requestProductsSuccess(BKProduct[] products) {
        Log.i("ZhouHui", "requestProductsSuccess" );
        cacheProducts = products;
        JSONArray jsonArray = new JSONArray();
        try
        {
            for(int i =0;i < products.length;i++){
                BKProduct irabkProduct = products[i];
                JSONObject obj = new JSONObject();
                jsonArray.put(obj);
                obj.put("price", irabkProduct.getPri());
                obj.put("productId", irabkProduct.getIdentifier());
                obj.put("name", irabkProduct.getName());
                obj.put("local", irabkProduct.getLocale());
                obj.put("symbol", irabkProduct.getCurrencySymbol());
                obj.put("desc", irabkProduct.getDescription());
                obj.put("fp", irabkProduct.getFloatP());
                obj.put("cryCode", irabkProduct.getCurrencyCode());
                obj.put("intNum", irabkProduct.getInternalNumber());
                obj.put("amount", irabkProduct.getPAmountMicros());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        callUnityMethod("OnGetProductList", jsonArray.toString());
    }

    public void consumeFailure(ZRError error) {

    }

    public void consumeSuccess(Map<String, ?> map) {

    }

    public void doExit(){
        
    }
}
