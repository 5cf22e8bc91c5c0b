/*
 * Keeps the logged-in user and that user's detail in memory. Being logged in simply means the user
 * field is non-null.
 */
package de.valbenix.radioapp.controller;

import android.app.Application;

import com.renvitec.digital.disqusapi.model.User;
import com.renvitec.digital.disqusapi.model.UserDetail;

import de.valbenix.radioapp.controller.interfaces.IDiscussController;

public class DiscussController implements IDiscussController {
    private final Application application;
    private User user;
    private UserDetail userDetail;

    public DiscussController(final Application application) {
        this.application = application;
    }

    @Override
    public boolean isLoggedIn() {
        return user!=null;
    }

    @Override
    public void onLoginUser(final User user) {
        this.user = user;
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public String getAccessToken() throws NotLoggedInException {
        // Callers get an exception instead of a null token when no one is logged in.
        if (this.user == null){
            throw new NotLoggedInException();
        }
        return this.user.getAccessToken();
    }

    @Override
    public void logout() {
        // Only the user is cleared; userDetail keeps its value until setUserDetail replaces it.
        this.user= null;
    }

    @Override
    public UserDetail getUserDetail() {
        return this.userDetail;
    }

    @Override
    public void setUserDetail(final UserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
