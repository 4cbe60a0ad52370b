/*
 * Holds the data for one menu button: its title, icon, the Intent to launch, and display flags.
 * Both constructors set forceLogin, and only the second also sets bgcolor. soon, hasBadge and
 * backgroundItem start as false or 0 and are set directly on the public fields.
 */
package garvidor.companyapp.training.Base_Partion.Main.Model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class Obj_Btn {
    public Boolean forceLogin;
    public String title;
    public Drawable icon;
    public Intent intent;
    public Boolean soon = false;
    public int bgcolor=0;
    public int backgroundItem=0;
    public boolean hasBadge=false;

    public Obj_Btn(String title, Drawable bmpIcon, Intent intent, Boolean forceLogin) {
        this.title = title;
        this.icon = bmpIcon;
        this.intent = intent;
        this.forceLogin = forceLogin;
    }

    public Obj_Btn(String title, Drawable bmpIcon, Intent intent, Boolean forceLogin,int color) {
        this.title = title;
        this.icon = bmpIcon;
        this.intent = intent;
        this.forceLogin = forceLogin;
        this.bgcolor=color;
    }
}
