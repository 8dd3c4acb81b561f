/*
 * Process-wide entry point that forwards invite actions to the InviteUtils singleton. Call init
 * first with the Activity whose launch intent should be checked. Call createInviteUrl before a
 * Facebook invite, because it stores the ids that path reads. The host Activity must forward its
 * onActivityResult here.
 */
package com.uu100.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uu100.invitefriend.listener.InviteCallback;
import com.uu100.invitefriend.listener.UUShareListener;
import com.uu100.invitefriend.util.InviteUtils;

public class UUInviteFriend {
    private  static UUInviteFriend instance;
    /**
     * Share type codes for inviteFriend; any other value, 0 included, takes the system share path.
     */
    public static final int UUShareTypeFB=2;
    public static final int UUShareTypeTwitter=3;
    public static final int UUShareTypeLine=4;
    public static final int UUShareTypeSystem=5;
    /**
     * Set only by createInviteUrl and read only by fbInvite, so they are null until that call.
     */
    private String serverId,userId,roleId;
    public UUInviteFriend(){

    }
    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized UUInviteFriend getInstance(){
        if(instance==null){
            instance=new UUInviteFriend();
        }
        return instance;
    }

    public void init(Activity context, InviteCallback inviteCallback){
        InviteUtils.getInstance().init(context,inviteCallback);
        // The launch intent is read here, so pass the Activity that may have been opened with an
        // invite.
        queryInviteId(context.getIntent());
    }
    private void queryInviteId(Intent intent){
        InviteUtils.getInstance().queryRequestId(intent);
    }
    public void createInviteUrl(Context context, String userId, final String serverId, final String roleId){

        this.serverId=serverId;
        this.userId=userId;
        this.roleId=roleId;

        InviteUtils.getInstance().createInviteUrl(context, userId, serverId, roleId);
    }
    /**
     * Example: type 3 routes to twitterInvite, while 1 or 6 fall through to systemInvite.
     */
    public void inviteFriend(Activity context, int type, UUShareListener shareListener){
        if(type==UUShareTypeFB){
            fbInvite(context, shareListener);
        }else if(type==UUShareTypeTwitter){
            twitterInvite(context, shareListener);
        }else if(type==UUShareTypeLine){
            lineInvite(context, shareListener);
        }else {
            systemInvite(context, shareListener);
        }


    }
    private void fbInvite(Activity context, UUShareListener shareListener){



        InviteUtils.getInstance().facebookInvite(context, serverId, userId, roleId, shareListener );



    }
    private void lineInvite(Activity context, UUShareListener shareListener) {

        // Line and Twitter use the same call and differ only in the integer passed, 1 here and 2
        // below.
        InviteUtils.getInstance().shareViaApp(context,1,shareListener);
    }
    private void twitterInvite(Activity context, UUShareListener shareListener) {

        InviteUtils.getInstance().shareViaApp(context,2,shareListener);
    }
    private void systemInvite(Activity context, UUShareListener shareListener) {


        InviteUtils.getInstance().systemInvite(context,shareListener);
    }

    public void submitInviteCode(Context context, String serverId, String userId, String roleId){

        InviteUtils.getInstance().submitInviteCode(context, serverId, userId, roleId);

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InviteUtils.getInstance().onActivityResult(requestCode, resultCode, data);

    }

}
