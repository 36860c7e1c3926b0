/*
 * Builds a full-screen account menu for one user. The constructor reads the user from the argument
 * map and fills the list of menu row types. It then adds the change-user and close controls, which
 * depend on screen orientation. Finally it binds a RecyclerView to a MenuAdapter that reports taps
 * back through onItemClick. Each tap maps the row type at that position to another form through
 * activity.state, or to a help or share call on IRABK. mListData and mUser are lateinit and are
 * only assigned when "arg.user" holds an LTUser.
 */
package com.teldatia.shuduiab.irab.ptkj.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldatia.shuduiab.irab.HWUtil
import com.teldatia.shuduiab.irab.IRABK
import com.teldatia.shuduiab.irab.LTUser
import com.teldatia.shuduiab.irab.QDShareType
import com.teldatia.shuduiab.irab.R
import com.teldatia.shuduiab.irab.YQConstants
import com.teldatia.shuduiab.irab.resourceloader.DLImageTool
import com.teldatia.shuduiab.irab.ui.QWActivity
import com.teldatia.shuduiab.irab.ui.QYForm

public class MenuForm	:
QYForm,
YQConstants,
MenuAdapterListener
{
	// The adapter receives this same list, so list order is display order and the positions passed
	// to onItemClick index into it.
	private lateinit var mListData:MutableList<MenuCellType>;
    private lateinit var mUser:LTUser;
	private var mContext:Context;

    constructor(aActivity:QWActivity, aArgs:HashMap<String,Any>):super(aActivity)
	{
		mContext = getContext();
		getWindow()!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);
		setContentView(R.layout.haiwan_menu_layout);
		getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		// If the value is missing or is not an LTUser, nothing below runs: the layout is shown but
		// the fields stay unset and no adapter is attached.
		var o:Any? = aArgs.get("arg.user");
		if(o is LTUser)
		{
			this.mUser = o;
			// initData must run before the portrait branch because it creates the list that
			// ChangeUser and ClosePage are appended to. For example, with the switch off, portrait
			// shows 10 rows: 8 from initData plus these 2.
			initData();

			// portrait shows change user and close as list rows, landscape as buttons
			if(this.isPORTRAIT){
				this.mListData.add(MenuCellType.ChangeUser);
				this.mListData.add(MenuCellType.ClosePage);
			}else{
				var closeButton:ImageButton = findViewById<ImageButton>(R.id.haiwan_close_button);
				closeButton.background = DLImageTool.drawableNamed(getContext(), "dl_v2_close_bg");
				closeButton.setOnClickListener        { activity.dismiss() }

				var changeUserButton:ImageButton = findViewById<ImageButton>(R.id.haiwan_change_user_button);
				changeUserButton.background = DLImageTool.drawableNamed(getContext(), "dl_v2_change_account_bg");
				changeUserButton.setOnClickListener       {
					changeUser()
				}
			}

			var view:RecyclerView = findViewById<RecyclerView>(R.id.haiwan_menu_recyclerView);
			var divider:MenuItemDecoration = MenuItemDecoration(getContext(), LinearLayout.VERTICAL);
			divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider)!!);
			view.addItemDecoration(divider);

			view.setBackgroundColor(Color.rgb(0, 0, 0));
			// An alpha of 178 out of 255 makes the black background about 70 percent opaque.
			view.background.alpha = 178;

			view.layoutManager = LinearLayoutManager(mContext);
            view.adapter = MenuAdapter(getContext(), this.mListData, this.mUser, this);
		}
	}

	private fun changeUser(){
        val inputArgs:HashMap<String,Any> = HashMap();
        // The map is empty, so ChangeUserForm receives no user from this menu.
        activity.state(ChangeUserForm::class.java, inputArgs, true);
    }

    private fun initData():Unit{
		// Only the exact string "Y" selects the seven-row list ending in UserActivity. Any other
		// value, including null, selects the eight-row list, which has ChangeByPhone and
		// ChangeByEmail instead.
		if("Y" == IRABK.shared().getValue("mosdk_v_t_activty_enable")){
            this.mListData =  mutableListOf(MenuCellType.UserInfor, MenuCellType.ModifyPassword, MenuCellType.BindByPhone, MenuCellType.BindByEmail, MenuCellType.CustomService, MenuCellType.Faqs, MenuCellType.UserActivity);
		}
        else
		{
			this.mListData = mutableListOf(MenuCellType.UserInfor, MenuCellType.ModifyPassword, MenuCellType.BindByPhone, MenuCellType.BindByEmail, MenuCellType.ChangeByPhone, MenuCellType.ChangeByEmail, MenuCellType.CustomService, MenuCellType.Faqs);
		}
    }

	override public fun onItemClick(view:View, position:Int):Unit{
	
		// Taps whose position falls outside the list, such as a stale index, are ignored.
		if((position >= 0) && (position < mListData.size)){
		
			var type = this.mListData.get(position);
			
			when(type){
                MenuCellType.ModifyPassword -> {
                    var inputArgs:HashMap<String,Any> = HashMap();
                    inputArgs.put("arg.user", this.mUser);
                    inputArgs.put("arg.content.type", FormContentType.Phone);
                    // The password change starts at the check-code form, always with Phone as the
                    // content type.
                    activity.state(GetCheckCodeForm::class.java, inputArgs, true);
                }

                MenuCellType.BindByPhone -> {
                    // Binding is offered only to a third-party account that is not yet bound. Any
                    // other user gets an info message instead of navigating.
                    if(mUser.isThirdAccountBounded() || !mUser.isThirdAccount()){
                        HWUtil.infoMessageBS(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message");
                    }
                    else
                    {
                        var inputArgs:HashMap<String,Any> = HashMap();
                        inputArgs.put("arg.user", this.mUser);
                        inputArgs.put("arg.content.type", FormContentType.Phone);
                        activity.state(BindFrom::class.java, inputArgs, true);
                    }
                }

                MenuCellType.BindByEmail -> {
                    if(mUser.isThirdAccountBounded() || !mUser.isThirdAccount()){
                        HWUtil.infoMessageBS(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message");
                    }
                    else
                    {
                        var inputArgs:HashMap<String,Any> = HashMap();
                        inputArgs.put("arg.user", this.mUser);
                        inputArgs.put("arg.content.type", FormContentType.Email);
                        activity.state(BindFrom::class.java, inputArgs, true);
                    }
                }

                MenuCellType.ChangeByPhone -> {
                    var inputArgs:HashMap<String,Any> = HashMap();
                    inputArgs.put("arg.user", this.mUser);
                    inputArgs.put("arg.content.type", FormContentType.Phone);
                    activity.state(GetChangeCodeForm::class.java, inputArgs, true);
                }

                MenuCellType.ChangeByEmail -> {
                    var inputArgs:HashMap<String,Any> = HashMap();
                    inputArgs.put("arg.user", this.mUser);
                    inputArgs.put("arg.content.type", FormContentType.Email);
                    activity.state(GetChangeCodeForm::class.java, inputArgs, true);
                }

				MenuCellType.CustomService -> {
                    // The cast throws if activity is not an Activity. The same holds for the Faqs
                    // and UserActivity branches.
                    IRABK.shared().startAIHelpConversation(activity as Activity);
				}
				
				MenuCellType.Faqs -> {
					IRABK.shared().showAIHelpCenter(activity as Activity);
				}

                MenuCellType.UserActivity -> {
                    // This branch takes the user from IRABK rather than mUser. The !! on the next
                    // line throws if no Facebook share is available.
                    var user = IRABK.shared().getUser();
                    var share = IRABK.shared().getShare(QDShareType.Facebook)!!;
                    share.showFB(activity as Activity, user);
                }

				MenuCellType.ChangeUser -> changeUser()

				MenuCellType.ClosePage -> activity.dismiss()

                else ->{

                }
			}
			
		}
	}
	
}
