/*
 * Contract for a Disqus login session: it stores the logged-in user and the user's details,
 * reports login state, returns an access token and logs out. getAccessToken declares the nested
 * NotLoggedInException.
 */
package de.valbenix.radioapp.controller.interfaces;

import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

public interface IDiscussController {

    void onLoginUser(User user);

    void setUserDetail(UserDetail userDetail);

    UserDetail getUserDetail();

    boolean isLoggedIn();

    User getUser();

    String getAccessToken() throws NotLoggedInException;

    void logout();

    class NotLoggedInException extends Exception {

    }
}
