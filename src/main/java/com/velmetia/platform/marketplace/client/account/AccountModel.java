/*
 * Wraps an Account for display, exposing its name, email, a nickname, a credentials flag and two
 * avatar images that are fetched lazily in the background. Each avatar getter, while its image is
 * still null, builds a ProfileImageListener job and a FutureTask that asks the plugin's REST
 * client for the avatar URL. A new thread runs the task while the job polls it and, once the URL
 * answers, stores an ImageDescriptor through the matching setter. Setters notify the registered
 * PropertyChangeListeners, so callers that pass an ImageCallback to the static display helpers
 * receive the image when it arrives, and the helpers supply placeholder text and images when no
 * model is given.
 */
package com.velmetia.platform.marketplace.client.account;

import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;
import com.velmetia.platform.marketplace.client.model.accounts.Account;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;

public class AccountModel {

  /**
   * Job that waits up to 15 seconds for the avatar URL future, turns the result into an image and
   * hands it to setImage, where each subclass picks the avatar property. setFuture must be called
   * before scheduling, because run reads the future without a null check.
   */
  abstract private static class ProfileImageListener extends Job {

    private Future<URL> future;

    public ProfileImageListener() {
      super("Retrieve image");
      setSystem(true);
      setPriority(Job.DECORATE);
      setUser(false);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      // Progress units are milliseconds against the same 15000 ms budget as the loop, so each
      // timeout reports the time that actually passed, e.g. a wait that took 1003 ms adds 1003
      // units.
      SubMonitor progress = SubMonitor.convert(monitor, 15 * 1000);

      long startTime = System.currentTimeMillis();
      long last = startTime;
      while (last < startTime + 15 * 1000
          && !future.isCancelled()) {
        try {
          // Waiting in one-second slices lets the loop notice a cancelled monitor about once a
          // second instead of blocking for the whole budget.
          future.get(1, TimeUnit.SECONDS);
          break;
        } catch (TimeoutException e) {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          long now = System.currentTimeMillis();
          progress.worked((int) (now - last));
          last = now;
        } catch (InterruptedException e) {
          return new Status(IStatus.CANCEL, "com.velmetia.platform.marketplace.client", e.getMessage());
        } catch (ExecutionException e) {
          // A failed URL lookup is logged with its cause and the job ends with OK status and no
          // image set.
          MarketplaceClientPlugin.logError(new Status(IStatus.ERROR, "com.velmetia.platform.marketplace.client", e.getCause().getMessage(), e.getCause()));
          return Status.OK_STATUS;
        }
      }

      if (future.isCancelled()) {
        return Status.CANCEL_STATUS;
      }

      // After the 15 seconds run out the future may still be running, and then no image is set
      // here.
      if (future.isDone()) {
        ImageDescriptor imageDescriptor = toImageDescriptor(future);
        if (imageDescriptor != null) {
          setImage(imageDescriptor);
        }
      }
      // done() re-reads the future, which covers a result that completed between the loop ending
      // and this point.
      done();
      progress.done();
      return Status.OK_STATUS;
    }

    void setFuture(Future<URL> future) {
      this.future = future;
    }

    /**
     * Returns whether the future has finished, delivering its image as a side effect; returns
     * false when no future has been set.
     */
    boolean done() {
      if (future != null && future.isDone()) {
        ImageDescriptor imageDescriptor = toImageDescriptor(future);
        if (imageDescriptor != null) {
          setImage(imageDescriptor);
        }
        return true;
      }
      return false;
    }

    protected abstract void setImage(ImageDescriptor imageDesc);
  }

  public interface ImageCallback {

    void imageChanged(String property, ImageDescriptor imageDesc);
  }

  /**
   * One-shot listener: on the first event for its property with a non-null value it unregisters
   * itself from the source model and forwards the descriptor to the callback. Events for other
   * properties or with null values are ignored.
   */
  private static class AvatarListener implements PropertyChangeListener {

    private final ImageCallback callback;
    private final String property;

    AvatarListener(ImageCallback callback, String property) {
      this.callback = callback;
      this.property = property;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getNewValue() != null && property.equals(evt.getPropertyName())) {
        ((AccountModel) evt.getSource()).removePropertyChangeListener(this);
        ImageDescriptor imageDesc = (ImageDescriptor) evt.getNewValue();
        callback.imageChanged(evt.getPropertyName(), imageDesc);
      }
    }
  }

  private Account account;
  /**
   * Stays null until setHasCredentials is first called.
   */
  private Boolean hasCredentials;
  /**
   * Cached avatar; null means not loaded yet, and the getter then starts a fetch.
   */
  private transient ImageDescriptor smallAvatar;
  private transient ImageDescriptor largeAvatar;
  /**
   * CopyOnWriteArrayList lets an AvatarListener remove itself while firePropertyChangeEvent
   * iterates; the loop walks a snapshot, so that removal causes no
   * ConcurrentModificationException.
   */
  private final List<PropertyChangeListener> listeners;

  private boolean isOAuthUser;

  public AccountModel(Account account) {
    super();
    this.account = account;
    this.listeners = new CopyOnWriteArrayList<>();

  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.add(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.remove(listener);
  }

  private void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
    PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
    for (PropertyChangeListener listener : listeners) {
      listener.propertyChange(event);
    }
  }

  public String getName() {
    return account.getName();
  }

  public String getEmail() {
    return account.getEmail();
  }

  /**
   * Falls back from username to email to name, taking each only if non-null and non-empty, e.g.
   * username "" and email "a@b" gives "a@b".
   */
  public String getNickName() {
    String nickname = null;
    if (account instanceof Account) {
      nickname = account.getUsername();
    }
    if (nickname == null || nickname.length() == 0) {
      nickname = account.getEmail();
    }
    if (nickname == null || nickname.length() == 0) {
      nickname = account.getName();
    }
    return nickname;
  }

  public Boolean getHasCredentials() {
    return hasCredentials;
  }

  public void setHasCredentials(Boolean hasCredentials) {
    // The reference test skips identical values, including two nulls; equals then treats distinct
    // but equal Boolean objects as unchanged, so only a real change fires "hasCredentials".
    if (this.hasCredentials != hasCredentials
        && (this.hasCredentials == null || !this.hasCredentials.equals(hasCredentials))) {
      Boolean oldCredentials = this.hasCredentials;
      this.hasCredentials = hasCredentials;
      firePropertyChangeEvent("hasCredentials", oldCredentials, hasCredentials);
    }
  }

  private void setSmallAvatar(ImageDescriptor smallAvatar) {
    // Compared by reference, so a new descriptor instance fires "smallAvatar" even if it points at
    // the same image.
    if (smallAvatar != this.smallAvatar) {
      ImageDescriptor old = this.smallAvatar;
      this.smallAvatar = smallAvatar;
      firePropertyChangeEvent("smallAvatar", old, smallAvatar);
    }
  }

  /**
   * Returns the cached avatar or null; every call made while it is null starts another fetch,
   * whose result arrives later through setSmallAvatar and a "smallAvatar" event.
   */
  public ImageDescriptor getSmallAvatar() {
    if (smallAvatar == null) {
      ProfileImageListener listener = new ProfileImageListener() {

        @Override
        protected void setImage(ImageDescriptor descriptor) {
          setSmallAvatar(descriptor);
        }
      };
      hookImageRequest(listener, true);
    }
    return smallAvatar;
  }

  private void setLargeAvatar(ImageDescriptor largeAvatar) {
    if (largeAvatar != this.largeAvatar) {
      ImageDescriptor old = this.largeAvatar;
      this.largeAvatar = largeAvatar;
      firePropertyChangeEvent("largeAvatar", old, largeAvatar);
    }
  }

  public ImageDescriptor getLargeAvatar() {
    if (largeAvatar == null) {
      ProfileImageListener listener = new ProfileImageListener() {

        @Override
        protected void setImage(ImageDescriptor imageDesc) {
          setLargeAvatar(imageDesc);
        }
      };
      hookImageRequest(listener, false);
    }
    return largeAvatar;
  }

  /**
   * isSmall picks the small or large avatar URL for the account's email. The job is given the
   * future and scheduled before the thread that runs the task starts, and it polls that future
   * from its own thread.
   */
  private void hookImageRequest(ProfileImageListener listener, final boolean isSmall) {
    FutureTask<URL> future = new FutureTask<>(
        new Callable<URL>() {
          @Override
          public URL call() throws Exception {
            return new URL(MarketplaceClientPlugin.getDefault().getRestClient().getAvatarUrl(account.getEmail(), isSmall));
          }
        });
    listener.setFuture(future);
    if (!listener.done()) {
      listener.schedule();
    }
    new Thread(future, "Retrieve avatar URL").start();
  }

  /**
   * Returns null when the future is unfinished, interrupted, failed or its URL cannot be opened; a
   * stream is opened and closed at once as a probe before any descriptor is built. get() here does
   * not block because isDone was checked first.
   */
  static ImageDescriptor toImageDescriptor(Future<URL> future) {
    if (future.isDone()) {
      try {
        URL profileImage = future.get();
        //opening the stream fails if the image is missing on the server
        try {
          profileImage.openStream().close();
        } catch (IOException e) {
          profileImage = null;
        } 
        if(profileImage == null) {
          return null;
        } 
        return ImageDescriptor.createFromURL(profileImage);
      } catch (InterruptedException ex) {
        return null;
      } catch (ExecutionException ex) {
        MarketplaceClientPlugin.logError(new Status(IStatus.WARNING,
            "com.velmetia.platform.marketplace.client", "Error retrieving avatar: " + ex.getMessage()));
        return null;
      }
    }
    return null;
  }

  public static String getDisplayName(AccountModel accountModel) {
    return accountModel == null ? "<Anonymous>" : accountModel.getName();
  }

  public static String getDisplayShortName(AccountModel accountModel) {
    String displayName;
    if (accountModel == null) {
      displayName = "<sign in>";
    } else {
      displayName = accountModel.getNickName();
    }
    return getDisplayShortName(displayName);
  }

  /**
   * Pads or truncates to exactly 20 characters, then swaps spaces for non-breaking ones, e.g.
   * "abc" becomes "abc" plus 17 padding characters, and a 25-character name becomes its first 17
   * characters plus "...". Null or empty input becomes "logged in" first.
   */
  static String getDisplayShortName(String displayName) {
    if (displayName == null || displayName.length() == 0) {
      displayName = "logged in";
    }
    int requiredLength = 20;
    if (displayName.length() > requiredLength) {
      displayName = displayName.substring(0, requiredLength - 3) + "...";
    } else if (displayName.length() < requiredLength) {
      // The format "%1$-20s" left-justifies, padding with spaces on the right.
      displayName = String.format("%1$-" + requiredLength + "s", displayName);
    }
    //replace x20 by x0A0 to avoid wrapping
    displayName = displayName.replace(' ', '\u00a0');
    return displayName;
  }

  public static String getDisplayEmail(AccountModel accountModel) {
    return accountModel == null ? "Sign in to access your solutions"
        : accountModel.getEmail();
  }

  /**
   * A null model gets the NOBODY image and any model gets the ANONYMOUS one; the account itself is
   * not consulted.
   */
  public static ImageDescriptor getDisplaySmallAvatarDefault(AccountModel model) {
    if (model == null) {
      return MarketplaceClientPlugin.getDefault().getImageRegistry().getDescriptor("NOBODY_AVATAR_SMALL");
    }
    return MarketplaceClientPlugin.getDefault().getImageRegistry().getDescriptor("ANONYMOUS_AVATAR_SMALL");
  }

  /**
   * With a callback, the listener is registered before asking for the avatar so a fetch finishing
   * on the job thread is not missed; if the avatar is already cached the listener is removed at
   * once and the value is returned directly. A null model yields null.
   */
  public static ImageDescriptor getDisplaySmallAvatar(AccountModel model, ImageCallback callback) {
    if (model == null) {
      return null;
    }

    if (callback == null) {
      return model.getSmallAvatar();
    }

    PropertyChangeListener listener = new AvatarListener(callback, "smallAvatar");
    model.addPropertyChangeListener(listener);
    ImageDescriptor avatar = model.getSmallAvatar();
    if (avatar != null) {
      model.removePropertyChangeListener(listener);
    }
    return avatar;
  }

  /**
   * Works like getDisplaySmallAvatar, except that a null model yields the registry's
   * ANONYMOUS_AVATAR image instead of null.
   */
  public static ImageDescriptor getDisplayLargeAvatar(AccountModel model, ImageCallback callback) {
    if (model == null) {
      return MarketplaceClientPlugin.getDefault().getImageRegistry().getDescriptor("ANONYMOUS_AVATAR");
    }

    if (callback == null) {
      return model.getLargeAvatar();
    }

    PropertyChangeListener listener = new AvatarListener(callback, "largeAvatar");
    model.addPropertyChangeListener(listener);
    ImageDescriptor avatar = model.getLargeAvatar();
    if (avatar != null) {
      model.removePropertyChangeListener(listener);
    }
    return avatar;
  }

  /**
   * False until setAsOAuthUser is called.
   */
  public boolean isOAuthUser()
  {
    return isOAuthUser;
  }

  public void setAsOAuthUser(boolean isOAuthUser)
  {
    this.isOAuthUser = isOAuthUser;
  }
}
