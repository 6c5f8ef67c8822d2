/*
 * Mutable bean with one command's username and password, compared by value over both fields.
 * Because the bean scope is prototype, each lookup from the Spring context yields a fresh object,
 * so setting fields on one instance never changes another.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.auth;

import java.util.Objects;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Username and password of one command. A new instance is handed out on every request, and equal
 * credentials are equal keys of the {@link AuthenticationTokenCache}.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UserCredentials {

    private String username;

    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserCredentials)) {
            return false;
        }
        UserCredentials that = (UserCredentials) o;
        // Objects.equals accepts nulls on either side, so two instances whose username and
        // password are both null are equal.
        return Objects.equals(username, that.username) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal credentials land in the
        // same bucket; changing a field after the object is used as a key would strand its entry.
        return Objects.hash(username, password);
    }
}
