package com.velmetia.platform.marketplace.client;

/**
 * Interface to register listeners to get notified of user related events.
 */
@Deprecated
public interface UserEventListener {

  void login(String hashedEmail);

  void logout();

  void loginRequestCancelled();
}
