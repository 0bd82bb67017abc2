/*
 * Keeps saved logins in a private SQLite file, in a users table holding a code, a password and a
 * login time. The constructor opens the database and creates the table, so the other methods can
 * be called right after construction. Select returns the accounts with the most recent login
 * first.
 */
package com.evbemex.zkq.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlLiteUtil {
	Activity activity;SQLiteDatabase db;  
	public final static String DB_NAME = "tkjlandlady.db"; 
	public SqlLiteUtil(Activity activity){
		this.activity=activity;
		OpenCreateDB ();
	}
    public void OpenCreateDB () {    
        //打开或者创建数据库,返回一个SQLiteDatabase对象    
        db = activity.openOrCreateDatabase(DB_NAME, Activity.MODE_PRIVATE, null);    
        //创建users表，保存账号、密码和登录时间    
        db.execSQL("CREATE TABLE IF NOT EXISTS users (" +    
        		
        		"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +    
                "usercode VARCHAR, "+    
                "password VARCHAR,"+ 
        		"logintime LONG  " +    
                ")");    
    }   
    public void InsertUser(String userCode,String passWord){
    	 // NULL for _id lets AUTOINCREMENT assign the key. Inserting the same usercode twice
    	 // creates two rows, because the column has no unique constraint.
    	 db.execSQL("INSERT INTO users VALUES (NULL,?,?,?)", new Object[]{userCode,passWord,System.currentTimeMillis()});
    }
    
    
    public void UpdateUser(String userCode,String passWord){
    	ContentValues cv = new ContentValues();   
    	cv.put("password", passWord);  
    	cv.put("logintime", System.currentTimeMillis());  
    	// Every row with a matching usercode is updated; if none match, nothing changes.
    	db.update("users", cv, "usercode = ?", new String[]{userCode});
    }

    public List<JSONObject> Select(){
    	List<JSONObject> list=new ArrayList<JSONObject>();
    	Cursor c=db.rawQuery("SELECT   * FROM users   order by logintime desc", null); 
    	
		 while(c.moveToNext()){
			 JSONObject person = new JSONObject();
			 try {
				// Only usercode and password are copied; logintime is used for ordering but is not
				// returned.
				person.put("usercode",c.getString(c.getColumnIndex("usercode")));
				 person.put("password",c.getString(c.getColumnIndex("password")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(person);
		}
		c.close();
		return list;
    }
}
