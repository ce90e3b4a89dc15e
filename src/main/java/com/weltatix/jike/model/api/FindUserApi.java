/*
 * Turns phone contacts into the find-friends list and keeps the stored contacts info up to date.
 * getPhoneContacts posts the contact numbers and builds the list. updateFriendsToBe uploads the
 * contacts with the stored timestamp and saves the reply to ContactsInfoStore. getRecommendList
 * refreshes that timestamp from the server's clock through syncTimestamp, but only when contacts
 * info has already been stored.
 */
package com.weltatix.jike.model.api;

import com.weltatix.jike.business.finduser.domain.ContactSubscriptions;
import com.weltatix.jike.business.finduser.domain.ContactsInfoStore;
import com.weltatix.jike.business.finduser.domain.FindUserTitleItem;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.finduser.ContactsInfo;
import com.weltatix.jike.data.server.meta.finduser.ExternalUsers;
import com.weltatix.jike.data.server.meta.finduser.FindUser;
import com.weltatix.jike.data.server.meta.finduser.InviteContact;
import com.weltatix.jike.data.server.response.TimestampResponse;
import com.weltatix.jike.data.server.response.finduser.ContactsInfoResponse;
import com.weltatix.jike.data.server.response.finduser.ExternalUserResponse;
import com.weltatix.jike.data.server.response.finduser.FindUserListResponse;
import com.weltatix.jike.network.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class FindUserApi {

    /**
     * Posts the numbers, unwraps the response body into ExternalUsers, and maps it to a flat list
     * of ClientItem rows ready for display.
     */
    public static Observable<List<ClientItem>> getPhoneContacts(ContactSubscriptions contactSubscriptions) {
        return RequestFactory.jsonRequest(ExternalUserResponse.class)
                .addParam("phoneNumbers", contactSubscriptions.numbers)
                .post("/users/getPhoneContacts")
                .compose(RxUtils.dataTransformer())
                .map(externalUsers -> buildContactList(contactSubscriptions, externalUsers));
    }

    /**
     * Builds the list in a fixed order: matched users to follow come first with no header, then an
     * invite header and the contacts to invite, then a followed header and the users already
     * followed. Each row's contactName is looked up in contactSubscriptions.names by its raw phone
     * number.
     */
    private static List<ClientItem> buildContactList(ContactSubscriptions contactSubscriptions, ExternalUsers externalUsers) {
        List<ClientItem> users = new ArrayList<ClientItem>();
        // 匹配到的好友
        Observable.fromIterable(externalUsers.toFollow).subscribe(findUser -> {
            findUser.contactName = contactSubscriptions.names.get(findUser.phoneNumberRaw);
            users.add(findUser);
        });
        // 需要邀请的联系人
        if (!externalUsers.toInvite.isEmpty()) {
            // A section header is added only when its section has rows, so an empty toInvite list
            // adds nothing at all.
            users.add(new FindUserTitleItem("邀请好友来玩即刻"));
        }
        for (int i = 0; i < externalUsers.toInvite.size(); i++) {
            InviteContact inviteContact = externalUsers.toInvite.get(i);
            inviteContact.contactName = contactSubscriptions.names.get(inviteContact.phoneNumberRaw);
            users.add(inviteContact);
        }
        // 已经关注的好友
        if (!externalUsers.followed.isEmpty()) {
            users.add(new FindUserTitleItem("已关注的好友"));
        }
        for (int i = 0; i < externalUsers.followed.size(); i++) {
            FindUser followedUser = externalUsers.followed.get(i);
            followedUser.contactName = contactSubscriptions.names.get(followedUser.phoneNumberRaw);
            // Entries in the followed section are marked as following here on the client before
            // they are added.
            followedUser.following = true;
            users.add(followedUser);
        }
        return users;
    }

    /**
     * Runs only when contacts info is already stored. It fetches the server time from /ts and
     * saves response.data as the timestamp, and the request is subscribed to and left to finish on
     * its own.
     */
    private static void syncTimestamp() {
        if (ContactsInfoStore.hasContactsInfo()) {
            RequestFactory.jsonRequest(TimestampResponse.class)
                    .get("/ts")
                    .doOnNext(response -> ContactsInfoStore.setTimestamp(response.data))
                    .subscribe();
        }
    }

    /**
     * Uploads the contacts, with the request body compressed, together with the last stored
     * timestamp. The server's ContactsInfo is unwrapped and saved to the store before it reaches
     * the subscriber.
     */
    public static Observable<ContactsInfo> updateFriendsToBe(ContactSubscriptions contactSubscriptions, boolean updateFriend) {
        return RequestFactory.jsonRequest(ContactsInfoResponse.class)
                .compressBody(true)
                .addParam("phoneContacts", contactSubscriptions.subscriptions)
                .addParam("lastUpdate", ContactsInfoStore.getTimestamp())
                .post("/users/updateFriendsToBe")
                .compose(RxUtils.dataTransformer())
                .doOnNext(contactsInfo -> {
                    // When updateFriend is true, new friends-to-be get their local contact names.
                    // Otherwise the list is cleared, so the saved info holds no new friends-to-be.
                    if (updateFriend) {
                        Observable.fromIterable(contactsInfo.newFriendsToBe).subscribe(findUser -> {
                            findUser.contactName = contactSubscriptions.names.get(findUser.phoneNumberRaw);
                        });
                    } else {
                        contactsInfo.newFriendsToBe.clear();
                    }
                    ContactsInfoStore.saveContactsInfo(contactsInfo);
                });
    }

    /**
     * Every page that arrives also starts syncTimestamp, and that call is itself skipped unless
     * contacts info is stored.
     */
    public static Observable<FindUserListResponse> getRecommendList(Object loadMoreKey) {
        return RequestFactory.jsonRequest(FindUserListResponse.class)
                .addParam("loadMoreKey", loadMoreKey)
                .post("/users/getRecommendList")
                .doOnNext(findUserListResponse -> syncTimestamp());
    }

}
