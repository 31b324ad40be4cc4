/*
 * Three game data events each become a UnionSDK role record. Each handler reads the same named
 * string values from the ParamsContainer on the caller's thread, then posts a task to the
 * activity's UI thread. That task builds a UnionRole, converts numeric text with number(),
 * replaces the login JSON held by ZenvovoCustomManagerImpl, and calls trackRole. The handlers
 * differ only in the enter type they set, so the stored login info always reflects whichever of
 * the three events ran last.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;
import com.zenvovo.platform.android.game.proxy.data.IZenvovoDataManager;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.UnionRole;

import org.json.JSONObject;

/**
 * Turns game data events into UnionSDK role tracking. It also stores basic login info on
 * ZenvovoCustomManagerImpl.
 */
public class ZenvovoDataManagerImpl implements IZenvovoDataManager {

    /**
     * Lazily created shared instance, built at most once by getInstance.
     */
    private static ZenvovoDataManagerImpl instance = null;
    
    
    private String TAG=getClass().getSimpleName();
    
    
    /**
     * Double-checked creation: the inner null test under the class lock stops two racing threads
     * from each building an instance.
     */
    public static ZenvovoDataManagerImpl getInstance() {
        if (instance == null) {
            synchronized (ZenvovoDataManagerImpl.class) {

                if (instance == null) {

                    instance = new ZenvovoDataManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Compares the enum by identity. Any other data type, including null, does nothing.
     */
    @Override
    public void setDatas(Activity activity, final ZenvovoDataTypes dataType, ParamsContainer data)
    {
        if(ZenvovoDataTypes.DATA_CREATE_ROLE == dataType)
        {
            //创建角色信息
        	createRoleEvent(activity, data);


        }
        else if(ZenvovoDataTypes.DATA_ROLE_LEVELUP == dataType)
        {
            //角色升级信息
        	roleLevelChangeEvent(activity, data);
        }
        else if(ZenvovoDataTypes.DATA_SERVER_ROLE_INFO == dataType)
        {
            //进入游戏信息
        	startGameEvent(activity, data);
        }
    }
    
    
	/**
	 * Builds a role record marked as a new role.
	 */
	private void createRoleEvent(final Activity activity,ParamsContainer data) {
		
		Log.e(TAG, "进入日志上报-创建角色createRoleEvent");
		
		// If reading any value throws, the outer catch logs it and nothing is posted to the UI
		// thread.
		try
		{
		    // Captured by the task below even without final, because it is never reassigned and so
		    // counts as effectively final.
		    String serverId = data.getString("serverno");
		    Log.i(TAG, "serverno " + serverId );
		    final String serverName = data.getString("server_name");
		    Log.i(TAG, "server_name " + serverName );
		    final String roleId = data.getString("role_id");
		    Log.i(TAG, "role_id " + roleId );
		    final String roleLevel = data.getString("role_level");
		    Log.i(TAG, "role_level " + roleLevel );
		    final String roleCreateTime = data.getString("role_creat_time");
		    Log.i(TAG, "role_creat_time " + roleCreateTime );
		    final String roleName = data.getString("role_name");
		    Log.i(TAG, "role_name " + roleName );
		    final String roleUpgradeTime = data.getString("role_upgrade_time");
		    Log.i(TAG, "role_upgrade_time " + roleUpgradeTime );
		    final String roleVip = data.getString("role_vip_level");
		    Log.i(TAG, "role_vip_level " + roleVip );
		    final String rolePartyName = data.getString("role_gameunion_name");
		    Log.i(TAG, "role_gameunion_name " + rolePartyName );
		    final String roleGoldBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleGoldBalance );
		    final String rolePower = data.getString("role_power");
		    Log.i(TAG, "role_power " + rolePower );
		    final String rolePartyId = data.getString("role_gameunion_id");
		    Log.i(TAG, "role_gameunion_id " + rolePartyId );
		    final String rolePartyLeaderName = data.getString("role_gameunion_leder");
		    Log.i(TAG, "role_gameunion_leder " + rolePartyLeaderName );
		    final String rolePartyLevel = data.getString("role_gameunion_level");
		    Log.i(TAG, "role_gameunion_level " + rolePartyLevel );
		    final String roleBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleBalance );
		    // The role is built later on the UI thread from the strings captured above, and this
		    // method returns without waiting for it.
		    activity.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {

	              // Level, VIP level and creation time that are empty or not a number become 0. For
	              // example, "15" gives 15, and "" or "abc" gives 0.
	              UnionRole role = new UnionRole();
	              // 角色所在服务器id
	              role.setServerId(serverId);
	              //角色所在服务器名称
	              role.setServerName(serverName);
	              //角色id
	              role.setRoleId(roleId);
	              //角色名称
	              role.setRoleName(roleName);
	              //角色等级
	              role.setRoleLevel((int) number(roleLevel));
	              //角色拥有游戏币
	              role.setBalance(roleBalance);
	              //角色vip等级
	              role.setVipLevel((int) number(roleVip));
	              //角色所在帮派id
	              role.setPartyId(rolePartyId);
	              //角色所属帮派名称
	              role.setPartyName(rolePartyName);
	              //角色的性别
	              role.setGender(1);
	              //创建角色时间
	              role.setCreateTime(number(roleCreateTime));
	              //扩展参数
	              role.setExt("自定义透传信息");
	              //角色进入游戏类型（10002：创建角色；10003：进入游戏；10004：等级提升）
	              role.setEnterType(UnionRole.TYPE_CREATE_ROLE);
	              
	              // setLoginJson runs before trackRole. If building the JSON or storing it throws,
	              // trackRole is skipped and the exception is discarded without a log.
	              try {
	  				JSONObject loginJson = new JSONObject();
	  				// The level is stored as the raw string, not the parsed number. For "abc", the
	  				// JSON keeps "abc" while the role level is 0.
	  				loginJson.put("roleId", roleId);
	  				loginJson.put("rolename", roleName);
	  				loginJson.put("serverID", serverId);
	  				loginJson.put("serverName", serverName);
	  				loginJson.put("roleLevel", roleLevel);
	  				ZenvovoCustomManagerImpl.getInstance().setLoginJson(loginJson);
	  				// The null third argument means no callback for the tracking result.
	  				UnionSDK.getInstance().trackRole(activity, role,null);
	  			} catch (Exception e) {
	  			}
	         
			}
			});
			
		}
		catch(Exception e)
		{
		    // Logs the exception message only, without the stack trace.
		    Log.e(TAG, e.getMessage());
		}
	}
    
	/**
	 * Same reads, role fields and login-JSON step as createRoleEvent, with the enter type marking
	 * a level change.
	 */
	private void roleLevelChangeEvent(final Activity activity,ParamsContainer data) {
		
		Log.e(TAG, "进入日志上报-等级变化roleLevelChageEvent");
		
		try
		{
		    String serverId = data.getString("serverno");
		    Log.i(TAG, "serverno " + serverId );
		    final String serverName = data.getString("server_name");
		    Log.i(TAG, "server_name " + serverName );
		    final String roleId = data.getString("role_id");
		    Log.i(TAG, "role_id " + roleId );
		    final String roleLevel = data.getString("role_level");
		    Log.i(TAG, "role_level " + roleLevel );
		    final String roleCreateTime = data.getString("role_creat_time");
		    Log.i(TAG, "role_creat_time " + roleCreateTime );
		    final String roleName = data.getString("role_name");
		    Log.i(TAG, "role_name " + roleName );
		    final String roleUpgradeTime = data.getString("role_upgrade_time");
		    Log.i(TAG, "role_upgrade_time " + roleUpgradeTime );
		    final String roleVip = data.getString("role_vip_level");
		    Log.i(TAG, "role_vip_level " + roleVip );
		    final String rolePartyName = data.getString("role_gameunion_name");
		    Log.i(TAG, "role_gameunion_name " + rolePartyName );
		    final String roleGoldBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleGoldBalance );
		    final String rolePower = data.getString("role_power");
		    Log.i(TAG, "role_power " + rolePower );
		    final String rolePartyId = data.getString("role_gameunion_id");
		    Log.i(TAG, "role_gameunion_id " + rolePartyId );
		    final String rolePartyLeaderName = data.getString("role_gameunion_leder");
		    Log.i(TAG, "role_gameunion_leder " + rolePartyLeaderName );
		    final String rolePartyLevel = data.getString("role_gameunion_level");
		    Log.i(TAG, "role_gameunion_level " + rolePartyLevel );
		    final String roleBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleBalance );
		    activity.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {

	              // Each level change builds a new role from the full set of current values, not
	              // just the changed level.
	              UnionRole role = new UnionRole();
	              // 角色所在服务器id
	              role.setServerId(serverId);
	              //角色所在服务器名称
	              role.setServerName(serverName);
	              //角色id
	              role.setRoleId(roleId);
	              //角色名称
	              role.setRoleName(roleName);
	              //角色等级
	              role.setRoleLevel((int) number(roleLevel));
	              //角色拥有游戏币
	              role.setBalance(roleBalance);
	              //角色vip等级
	              role.setVipLevel((int) number(roleVip));
	              //角色所在帮派id
	              role.setPartyId(rolePartyId);
	              //角色所属帮派名称
	              role.setPartyName(rolePartyName);
	              //角色的性别
	              role.setGender(1);
	              //创建角色时间
	              role.setCreateTime(number(roleCreateTime));
	              //扩展参数
	              role.setExt("自定义透传信息");
	              //角色进入游戏类型（10002：创建角色；10003：进入游戏；10004：等级提升）
	              role.setEnterType(UnionRole.TYPE_LEVEL_UP);
	              
	              // Overwrites the login JSON stored by an earlier create or enter-game event with
	              // the current values.
	              try {
	  				JSONObject loginJson = new JSONObject();
	  				loginJson.put("roleId", roleId);
	  				loginJson.put("rolename", roleName);
	  				loginJson.put("serverID", serverId);
	  				loginJson.put("serverName", serverName);
	  				loginJson.put("roleLevel", roleLevel);
	  				ZenvovoCustomManagerImpl.getInstance().setLoginJson(loginJson);
	  				UnionSDK.getInstance().trackRole(activity, role,null);
	  			} catch (Exception e) {
	  			}
	            
			}
			});

			
		}
		catch(Exception e)
		{
		    Log.e(TAG, e.getMessage());
		}
		
	}
   
	/**
	 * Same flow as the other two handlers, with the enter type marking entry into the game.
	 */
	private void startGameEvent(final Activity activity, ParamsContainer data) {
		
		Log.e(TAG, "进入日志上报-进入游戏startGameEvent");
		
		try
		{
		    String serverId = data.getString("serverno");
		    Log.i(TAG, "serverno " + serverId );
		    final String serverName = data.getString("server_name");
		    Log.i(TAG, "server_name " + serverName );
		    final String roleId = data.getString("role_id");
		    Log.i(TAG, "role_id " + roleId );
		    final String roleLevel = data.getString("role_level");
		    Log.i(TAG, "role_level " + roleLevel );
		    final String roleCreateTime = data.getString("role_creat_time");
		    Log.i(TAG, "role_creat_time " + roleCreateTime );
		    final String roleName = data.getString("role_name");
		    Log.i(TAG, "role_name " + roleName );
		    final String roleUpgradeTime = data.getString("role_upgrade_time");
		    Log.i(TAG, "role_upgrade_time " + roleUpgradeTime );
		    final String roleVip = data.getString("role_vip_level");
		    Log.i(TAG, "role_vip_level " + roleVip );
		    final String rolePartyName = data.getString("role_gameunion_name");
		    Log.i(TAG, "role_gameunion_name " + rolePartyName );
		    final String roleGoldBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleGoldBalance );
		    final String rolePower = data.getString("role_power");
		    Log.i(TAG, "role_power " + rolePower );
		    final String rolePartyId = data.getString("role_gameunion_id");
		    Log.i(TAG, "role_gameunion_id " + rolePartyId );
		    final String rolePartyLeaderName = data.getString("role_gameunion_leder");
		    Log.i(TAG, "role_gameunion_leder " + rolePartyLeaderName );
		    final String rolePartyLevel = data.getString("role_gameunion_level");
		    Log.i(TAG, "role_gameunion_level " + rolePartyLevel );
		    final String roleBalance = data.getString("role_gamegold_balance");
		    Log.i(TAG, "role_gamegold_balance " + roleBalance );
		    activity.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {

	              UnionRole role = new UnionRole();
	              // 角色所在服务器id
	              role.setServerId(serverId);
	              //角色所在服务器名称
	              role.setServerName(serverName);
	              //角色id
	              role.setRoleId(roleId);
	              //角色名称
	              role.setRoleName(roleName);
	              //角色等级
	              role.setRoleLevel((int) number(roleLevel));
	              //角色拥有游戏币
	              role.setBalance(roleBalance);
	              //角色vip等级
	              role.setVipLevel((int) number(roleVip));
	              //角色所在帮派id
	              role.setPartyId(rolePartyId);
	              //角色所属帮派名称
	              role.setPartyName(rolePartyName);
	              //角色的性别
	              role.setGender(1);
	              //创建角色时间
	              role.setCreateTime(number(roleCreateTime));
	              //扩展参数
	              role.setExt("自定义透传信息");
	              //角色进入游戏类型（10002：创建角色；10003：进入游戏；10004：等级提升）
	              role.setEnterType(UnionRole.TYPE_ENTER_GAME);
	              
	              // Entering the game also replaces the stored login JSON, so a later reader sees
	              // this server and role.
	              try {
	  				JSONObject loginJson = new JSONObject();
	  				loginJson.put("roleId", roleId);
	  				loginJson.put("rolename", roleName);
	  				loginJson.put("serverID", serverId);
	  				loginJson.put("serverName", serverName);
	  				loginJson.put("roleLevel", roleLevel);
	  				ZenvovoCustomManagerImpl.getInstance().setLoginJson(loginJson);
	  				UnionSDK.getInstance().trackRole(activity, role,null);
	  			} catch (Exception e) {
	  			}
	            
			}
			});

			
		}
		catch(Exception e)
		{
		    Log.e(TAG, e.getMessage());
		}
		
		
	}

	/**
	 * The number in text, or 0 when text is empty or not a number.
	 */
	private static long number(String text) {
		// Long.parseLong throws NumberFormatException for null, empty or decimal text and for
		// values outside the long range, and all of these give 0. "-3" gives -3 and "+7" gives 7.
		// The callers cast to int, so a large value wraps: 3000000000 becomes -1294967296.
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
