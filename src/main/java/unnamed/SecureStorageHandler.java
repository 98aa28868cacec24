/*
 * Serves several unrelated roles chosen by a kind number set at construction, with four untyped
 * slots whose contents differ per kind, so methods cast them to what their kind stores. In the
 * result callbacks kind 4 reports a data migration outcome, kind 5 encrypts and writes a value
 * once a cipher arrives, and any other kind decrypts a stored app key with an old cipher and
 * re-authenticates it with a new AES-GCM cipher. Kind 7 copies a compat notification builder into
 * a platform Notification.Builder that addAction extends. Other methods act as a provider factory,
 * channel wrapper, permission cache and span builder.
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.fentenia.abda_connect.R;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public final class SecureStorageHandler implements ResultCallback, InstanceFactory {
    /**
     * Created lazily by getInstance as a kind 0 instance whose only filled slot is an empty
     * ArrayDeque in bundleOrHandler.
     */
    public static SecureStorageHandler instance;
    /**
     * Chooses the branch in onSuccess and onError: 4 and 5 have their own cases and every other
     * value takes the default key-relocation branch.
     */
    public final int kind;
    /**
     * Key for kind 5, SecureStorage when relocating, change description for kind 4, Context for
     * kind 7, and channel name or display text elsewhere.
     */
    public Object contextOrName;
    /**
     * SecureStorage for kinds 4 and 5, KeyStoreConfig when relocating, the platform builder for
     * kind 7, the channel host, the span list, or a cached wake-lock answer.
     */
    public Object builderOrKey;
    /**
     * Value for kind 5, outer callback for kind 4, old Cipher when relocating, compat builder for
     * kind 7, message encoder, locale tag, or a cached network-state answer.
     */
    public Object sourceOrStorage;
    /**
     * Write callback for kind 5, delete helper for kind 4, PendingCallback when relocating, extras
     * Bundle for kind 7, or an optional queue, log sink, URL or deque.
     */
    public Object bundleOrHandler;

    /**
     * Kind 8 starts with an empty HashSet, a LibraryLoader built with 20 and a HandlerQueue built
     * with 9, leaving bundleOrHandler null; any other kind gets only an empty ArrayDeque in
     * bundleOrHandler.
     */
    public SecureStorageHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                LibraryLoader libraryLoader = new LibraryLoader(20);
                HandlerQueue handlerQueue = new HandlerQueue(9);
                this.contextOrName = new HashSet<>();
                this.builderOrKey = libraryLoader;
                this.sourceOrStorage = handlerQueue;
                return;
            default:
                this.contextOrName = null;
                this.builderOrKey = null;
                this.sourceOrStorage = null;
                this.bundleOrHandler = new ArrayDeque<>();
                return;
        }
    }

    /**
     * Kind 4 migration callback: the storage, outer callback, delete helper and change description
     * stored here are what onSuccess and onError read back.
     */
    public SecureStorageHandler(SecureStorage storage, ResultCallback callback, DelegateHelper deleteHelper, String change) {
        this.kind = 4;
        this.builderOrKey = storage;
        this.sourceOrStorage = callback;
        this.bundleOrHandler = deleteHelper;
        this.contextOrName = change;
    }

    /**
     * Stores the slots as given; for kind 5 they must be, in order, the key String, the
     * SecureStorage, the value String and the WriteCallback, and for relocation the SecureStorage,
     * KeyStoreConfig, old Cipher and PendingCallback.
     */
    public SecureStorageHandler(Object contextOrName, Object builderOrKey, Object sourceOrStorage, Object bundleOrHandler, int kind) {
        this.kind = kind;
        this.contextOrName = contextOrName;
        this.builderOrKey = builderOrKey;
        this.sourceOrStorage = sourceOrStorage;
        this.bundleOrHandler = bundleOrHandler;
    }

    /**
     * Kind 4 ignores the result and passes null to the outer callback; kind 5 expects the result
     * to be a StorageCipher; any other kind expects a Kotlin Result and relocates the biometric
     * app key.
     */
    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 4:
                Log.i("FlutterSecureStorage", "Data migration completed successfully!");
                ResultCallback migrationCallback = (ResultCallback) this.sourceOrStorage;
                migrationCallback.onSuccess(null);
                return;
            case 5:
                StorageCipher storageCipher = (StorageCipher) result;
                String value = (String) this.sourceOrStorage;
                String key = (String) this.contextOrName;
                SecureStorage storage = (SecureStorage) this.builderOrKey;
                WriteCallback writeCallback = (WriteCallback) this.bundleOrHandler;
                try {
                    // The value is turned into bytes with the storage charset, encrypted, Base64
                    // encoded and stored under key; apply updates memory at once and writes to
                    // disk in the background, so success is reported before the disk write ends.
                    SharedPreferences.Editor editor = storage.preferences.edit();
                    // Base64.DEFAULT output can contain line breaks.
                    String base64Str = Base64.encodeToString(storageCipher.encrypt(value.getBytes(SecureStorage.CHARSET)), Base64.DEFAULT);
                    editor.putString(key, base64Str);
                    editor.apply();
                    writeCallback.onSuccess(null);
                    return;
                } catch (Exception eOuter) {
                    // When recoverFromError returns true the encrypt-and-put runs once more with a
                    // fresh editor, and a second failure is reported in place of the first;
                    // otherwise the first exception goes to the write callback.
                    if (SecureStorage.recoverFromError(storage, "write", key, eOuter)) {
                        try {
                            SharedPreferences.Editor retryEditor = storage.preferences.edit();
                            String retryBase64Str = Base64.encodeToString(storageCipher.encrypt(value.getBytes(SecureStorage.CHARSET)), Base64.DEFAULT);
                            retryEditor.putString(key, retryBase64Str);
                            retryEditor.apply();
                            writeCallback.onSuccess(null);
                            return;
                        } catch (Exception eInner) {
                            writeCallback.onError(eInner);
                            return;
                        }
                    }
                    writeCallback.onError(eOuter);
                    return;
                }
            default:
                PendingCallback pendingCallback = (PendingCallback) this.bundleOrHandler;
                // Runs before the try, so a failed Result is thrown out of onSuccess and does not
                // reach pendingCallback.
                ResultKt.throwOnFailure(result);
                KeyStoreConfig keyConfig = (KeyStoreConfig) this.builderOrKey;
                SecureStorage secureStorage = (SecureStorage) this.contextOrName;
                try {
                    Context context = secureStorage.context;
                    Cipher oldCipher = (Cipher) this.sourceOrStorage;
                    String keyName = keyConfig.getKeyName();
                    // The preferences file is the default location or one derived from the key
                    // name, opened in private mode. A missing entry is reported as an
                    // error through pendingCallback.
                    String encryptedBase64Key = context.getSharedPreferences((keyConfig.usesDefaultLocation() ? keyConfig.defaultLocation() : keyConfig.locationFor(keyName)).getPreferencesName(), Context.MODE_PRIVATE).getString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null);
                    if (encryptedBase64Key == null) {
                        throw new Exception("No biometric app key found to recover");
                    }
                    // The old cipher must already be set up for decryption; doFinal turns the
                    // decoded Base64 text back into the raw app key bytes, and any failure goes to
                    // the catch below.
                    byte[] appKeyBytes = oldCipher.doFinal(Base64.decode(encryptedBase64Key, Base64.DEFAULT));
                    // A fresh AES-GCM cipher is created for the same key configuration, and
                    // authentication with it continues in a kind 3 CipherCallback that carries the
                    // decrypted key bytes and pendingCallback.
                    Cipher newCipher = KeyCipherAlgorithm.AES_GCM_NoPadding.factory.create(context, keyConfig).createCipher(context);
                    secureStorage.authenticate(newCipher, new CipherCallback(this, keyConfig, newCipher, appKeyBytes, pendingCallback, 3));
                    return;
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to decrypt biometric app key during relocation", e);
                    pendingCallback.onError(e);
                    return;
                }
        }
    }

    public SecureStorageHandler(Object builderOrKey, String contextOrName, Object sourceOrStorage, Object bundleOrHandler, int kind) {
        this.kind = kind;
        this.builderOrKey = builderOrKey;
        this.contextOrName = contextOrName;
        this.sourceOrStorage = sourceOrStorage;
        this.bundleOrHandler = bundleOrHandler;
    }

    /**
     * Kind 7 builds a platform Notification.Builder on the compat builder's channel and copies its
     * settings across, keeping the compat builder in sourceOrStorage, its Context in contextOrName
     * and a new extras Bundle in bundleOrHandler.
     */
    public SecureStorageHandler(NotificationCompatBuilder compatBuilder) {
        this.kind = 7;
        this.bundleOrHandler = new Bundle();
        this.sourceOrStorage = compatBuilder;
        Context context = compatBuilder.context;
        // people is a local reference and may be replaced by a merged list below without touching
        // the compat builder's list.
        ArrayList people = compatBuilder.people;
        ArrayList persons = compatBuilder.persons;
        ArrayList invisibleActions = compatBuilder.invisibleActions;
        this.contextOrName = context;
        String channelId = compatBuilder.channelId;
        Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
        this.builderOrKey = notificationBuilder;
        Notification notification = compatBuilder.notification;
        Notification.Builder vibrate = notificationBuilder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate);
        // slots starts at 2 and drops per unflagged style action; the answer action is inserted
        // once it reaches 1, or appended after the loop if it never does. With unflagged actions A
        // and B and an answer intent the order is decline, A, answer, B.
        int slots = 2;
        int flags = notification.flags;
        // Flag bits become separate settings: for example FLAG_ONGOING_EVENT set and
        // FLAG_AUTO_CANCEL clear give setOngoing(true) and setAutoCancel(false), and
        // FLAG_HIGH_PRIORITY decides whether the full-screen intent is high priority.
        vibrate.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(compatBuilder.contentTitle).setContentText(compatBuilder.contentText).setContentInfo(null).setContentIntent(compatBuilder.contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(compatBuilder.fullScreenIntent, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(compatBuilder.number).setProgress(0, 0, false);
        IconCompat iconCompat = compatBuilder.largeIcon;
        notificationBuilder.setLargeIcon(iconCompat == null ? null : iconCompat.toIcon(context));
        notificationBuilder.setSubText(null).setUsesChronometer(compatBuilder.useChronometer).setPriority(compatBuilder.priority);
        NotificationStyle style = compatBuilder.style;
        if (style instanceof CallNotificationStyle) {
            CallNotificationStyle callStyle = (CallNotificationStyle) style;
            PendingIntent declineIntent = callStyle.declineIntent;
            // Without a decline intent the first button becomes a hang-up action using
            // hangUpIntent; it keeps the decline icon and color either way.
            NotificationAction declineAction = declineIntent == null ? callStyle.makeAction(R.drawable.ic_call_decline, R.string.call_notification_hang_up_action, R.color.call_notification_decline_color, callStyle.hangUpIntent) : callStyle.makeAction(R.drawable.ic_call_decline, R.string.call_notification_decline_action, R.color.call_notification_decline_color, declineIntent);
            PendingIntent answerIntent = callStyle.answerIntent;
            // No answer action is made without an answer intent, so the list then holds only
            // decline and the unflagged style actions.
            NotificationAction answerAction = answerIntent == null ? null : callStyle.makeAction(R.drawable.ic_call_answer, R.string.call_notification_answer_action, R.color.call_notification_answer_color, answerIntent);
            ArrayList actionList = new ArrayList(3);
            actionList.add(declineAction);
            ArrayList styleActions = callStyle.builder.actions;
            if (styleActions != null) {
                int size = styleActions.size();
                int index = 0;
                while (index < size) {
                    NotificationAction notificationAction = (NotificationAction) styleActions.get(index);
                    // Style actions whose extras set key_action_priority are left out of the list
                    // entirely.
                    if (!notificationAction.extras.getBoolean("key_action_priority")) {
                        actionList.add(notificationAction);
                        slots--;
                    }
                    if (answerAction != null && slots == 1) {
                        actionList.add(answerAction);
                        slots--;
                    }
                    index++;
                }
            }
            if (answerAction != null && slots >= 1) {
                actionList.add(answerAction);
            }
            int count = actionList.size();
            for (int index = 0; index < count; index++) {
                addAction((NotificationAction) actionList.get(index));
            }
        } else {
            ArrayList actions = compatBuilder.actions;
            int count = actions.size();
            for (int index = 0; index < count; index++) {
                addAction((NotificationAction) actions.get(index));
            }
        }
        // Compat extras are copied into this handler's own Bundle, which later gets its own copy
        // of the car extensions.
        Bundle extras = compatBuilder.extras;
        if (extras != null) {
            ((Bundle) this.bundleOrHandler).putAll(extras);
        }
        ((Notification.Builder) this.builderOrKey).setShowWhen(compatBuilder.showWhen);
        ((Notification.Builder) this.builderOrKey).setLocalOnly(compatBuilder.localOnly);
        ((Notification.Builder) this.builderOrKey).setGroup(null);
        ((Notification.Builder) this.builderOrKey).setSortKey(null);
        ((Notification.Builder) this.builderOrKey).setGroupSummary(false);
        ((Notification.Builder) this.builderOrKey).setCategory(compatBuilder.category);
        ((Notification.Builder) this.builderOrKey).setColor(compatBuilder.color);
        ((Notification.Builder) this.builderOrKey).setVisibility(compatBuilder.visibility);
        ((Notification.Builder) this.builderOrKey).setPublicVersion(null);
        ((Notification.Builder) this.builderOrKey).setSound(notification.sound, notification.audioAttributes);
        // Below API 28 persons are passed as strings: each becomes "name:" followed by its name,
        // or an empty string without one, so a person named A gives "name:A"; these are merged
        // ahead of the plain people entries.
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList personNames;
            if (persons == null) {
                personNames = null;
            } else {
                personNames = new ArrayList(persons.size());
                int size = persons.size();
                for (int index = 0; index < size; index++) {
                    String name = ((CallPerson) persons.get(index)).name;
                    personNames.add(name != null ? "name:" + name : "");
                }
            }
            if (personNames != null) {
                if (people == null) {
                    people = personNames;
                } else {
                    // Both lists go through a CompactSet sized for their combined length, person
                    // strings first, and the result is turned back into a list.
                    int capacity = people.size() + personNames.size();
                    CompactSet merged = new CompactSet(capacity);
                    merged.addAll(personNames);
                    merged.addAll(people);
                    people = new ArrayList(merged);
                }
            }
        }
        if (people != null && !people.isEmpty()) {
            int size = people.size();
            for (int index = 0; index < size; index++) {
                ((Notification.Builder) this.builderOrKey).addPerson((String) people.get(index));
            }
        }
        // Invisible actions are stored in the car extensions under keys "0", "1" and so on in list
        // order; compatBuilder.extras is created if missing, so the compat builder itself is
        // changed.
        if (invisibleActions.size() > 0) {
            if (compatBuilder.extras == null) {
                compatBuilder.extras = new Bundle();
            }
            Bundle carExtensions = compatBuilder.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            // The copy is taken before the invisible actions are added, and both the original and
            // the copy later receive the same invisible_actions bundle.
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                String num = Integer.toString(index);
                NotificationAction invisibleAction = (NotificationAction) invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                // An action that has only a resource id gets an IconCompat created and stored back
                // on the action object.
                if (invisibleAction.icon == null) {
                    int iconResId = invisibleAction.iconResId;
                    if (iconResId != 0) {
                        invisibleAction.icon = IconCompat.createWithResource(null, "", iconResId);
                    }
                }
                IconCompat actionIcon = invisibleAction.icon;
                Bundle actionExtras = invisibleAction.extras;
                actionBundle.putInt("icon", actionIcon != null ? actionIcon.getResId() : 0);
                actionBundle.putCharSequence("title", invisibleAction.title);
                actionBundle.putParcelable("actionIntent", invisibleAction.actionIntent);
                // The action's extras are copied so adding the generated-replies flag leaves the
                // original Bundle unchanged.
                Bundle actionExtrasCopy = actionExtras != null ? new Bundle(actionExtras) : new Bundle();
                actionExtrasCopy.putBoolean("android.support.allowGeneratedReplies", invisibleAction.allowGeneratedReplies);
                actionBundle.putBundle("extras", actionExtrasCopy);
                RemoteInputSpec[] remoteInputs = invisibleAction.remoteInputs;
                Bundle[] remoteInputArray;
                if (remoteInputs == null) {
                    remoteInputArray = null;
                } else {
                    remoteInputArray = new Bundle[remoteInputs.length];
                    if (remoteInputs.length > 0) {
                        RemoteInputSpec firstInput = remoteInputs[0];
                        new Bundle();
                        throw null;
                    }
                }
                actionBundle.putParcelableArray("remoteInputs", remoteInputArray);
                actionBundle.putBoolean("showsUserInterface", invisibleAction.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                invisibleBundle.putBundle(num, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            if (compatBuilder.extras == null) {
                compatBuilder.extras = new Bundle();
            }
            // The car extensions bundle replaces the entry in the compat extras, and the copy goes
            // into this handler's extras; the two share the invisible_actions bundle.
            compatBuilder.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            ((Bundle) this.bundleOrHandler).putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        ((Notification.Builder) this.builderOrKey).setExtras(compatBuilder.extras);
        ((Notification.Builder) this.builderOrKey).setRemoteInputHistory((CharSequence[]) null);
        ((Notification.Builder) this.builderOrKey).setBadgeIconType(Notification.BADGE_ICON_NONE);
        ((Notification.Builder) this.builderOrKey).setSettingsText(null);
        ((Notification.Builder) this.builderOrKey).setShortcutId(null);
        ((Notification.Builder) this.builderOrKey).setTimeoutAfter(compatBuilder.timeoutAfter);
        ((Notification.Builder) this.builderOrKey).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // With a non-empty channel id the sound, defaults, lights and vibration copied earlier are
        // cleared on the builder.
        if (!TextUtils.isEmpty(compatBuilder.channelId)) {
            ((Notification.Builder) this.builderOrKey).setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        // From API 28 each person becomes a platform Person; persons must not be null here, as it
        // is used without a check.
        if (Build.VERSION.SDK_INT >= 28) {
            int size = persons.size();
            for (int index = 0; index < size; index++) {
                CallPerson personObj = (CallPerson) persons.get(index);
                Notification.Builder builderInstance = (Notification.Builder) this.builderOrKey;
                NotificationApi28.addPerson(builderInstance, NotificationApi28.toPlatformPerson(personObj));
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            NotificationApi29.setAllowSystemActions((Notification.Builder) this.builderOrKey, compatBuilder.allowSystemActions);
            NotificationApi29.applyBuilderSettings((Notification.Builder) this.builderOrKey);
        }
        if (Build.VERSION.SDK_INT >= 36) {
            NotificationApi36.applyBuilderSettings((Notification.Builder) this.builderOrKey);
        }
        // Silent notifications drop sound and vibration; the compound assignment also clears those
        // bits in the compat notification's own defaults field.
        if (compatBuilder.silent) {
            ((Notification.Builder) this.builderOrKey).setVibrate(null);
            ((Notification.Builder) this.builderOrKey).setSound(null);
            // The mask removes DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2): defaults 7 becomes 4,
            // keeping only DEFAULT_LIGHTS.
            int defaults = notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            ((Notification.Builder) this.builderOrKey).setDefaults(defaults);
            // This test is always true, so silent notifications always get the group "silent".
            // GROUP_ALERT_SUMMARY suppresses alerts from this child
            // notification.
            if (TextUtils.isEmpty(null)) {
                ((Notification.Builder) this.builderOrKey).setGroup("silent");
            }
            ((Notification.Builder) this.builderOrKey).setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        }
    }

    /**
     * Each call reads the current values from the four providers in slot order and wraps them in a
     * new kind 10 instance; nothing is cached between calls.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((ValueProvider) this.contextOrName).get();
        ServiceComponent firstComponent = (ServiceComponent) ((ValueProvider) this.builderOrKey).get();
        PendingCallback pending = (PendingCallback) ((PendingCallback) this.sourceOrStorage).get();
        ServiceComponent secondComponent = (ServiceComponent) ((ValueProvider) this.bundleOrHandler).get();
        return new SecureStorageHandler(executor, firstComponent, pending, secondComponent, 10);
    }

    /**
     * Kind 4 logs the failure and, with resetOnError set, deletes all data with deleteAll
     * reporting to the outer callback, otherwise passes that callback a new exception caused by
     * the original; kind 5 forwards to the write callback; other kinds log and forward to
     * pendingCallback.
     */
    @Override
    public final void onError(Exception error) {
        switch (this.kind) {
            case 4:
                Exception reason = error;
                ResultCallback callback = (ResultCallback) this.sourceOrStorage;
                Log.e("FlutterSecureStorage", "Data migration failed: " + reason.getMessage(), reason);
                SecureStorage app = (SecureStorage) this.builderOrKey;
                if (app.options.resetOnError) {
                    Log.w("FlutterSecureStorage", "resetOnError is enabled. Deleting all data as fallback...");
                    app.deleteAll((DelegateHelper) this.bundleOrHandler, callback);
                    return;
                }
                Log.e("FlutterSecureStorage", "Set resetOnError=true to automatically delete data after migration failure.");
                String message = Helpers.concat("Migration failed after algorithm change (", (String) this.contextOrName, "). Enable resetOnError=true or call deleteAll().");
                callback.onError(new Exception(message, reason));
                return;
            case 5:
                Exception rawException = error;
                ((WriteCallback) this.bundleOrHandler).onError(rawException);
                return;
            default:
                Exception exception = error;
                Log.e("FlutterSecureStorage", "Authentication failed while relocating biometric app key (old location)", exception);
                ((PendingCallback) this.bundleOrHandler).onError(exception);
                return;
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized SecureStorageHandler getInstance() {
        if (instance == null) {
            instance = new SecureStorageHandler(0);
        }
        return instance;
    }

    /**
     * Converts one compat action into a platform action and adds it to the Notification.Builder in
     * builderOrKey, so builderOrKey must hold one, as it does for kind 7.
     */
    public final void addAction(NotificationAction action) {
        if (action.icon == null && action.iconResId != 0) {
            action.icon = IconCompat.createWithResource(null, "", action.iconResId);
        }
        IconCompat iconCompat = action.icon;
        boolean allowGeneratedReplies = action.allowGeneratedReplies;
        Bundle baseExtra = action.extras;
        Icon icon = iconCompat != null ? iconCompat.toIcon(null) : null;
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, action.title, action.actionIntent);
        RemoteInputSpec[] remoteInputs = action.remoteInputs;
        if (remoteInputs != null) {
            RemoteInput[] adaptedInputs = new RemoteInput[remoteInputs.length];
            if (remoteInputs.length > 0) {
                RemoteInputSpec input = remoteInputs[0];
                throw null;
            }
            for (RemoteInput result : adaptedInputs) {
                actionBuilder.addRemoteInput(result);
            }
        }
        // Extras are copied before the support flags are added, so the action's own Bundle is left
        // unchanged; the semantic action is written as 0.
        Bundle extras = baseExtra != null ? new Bundle(baseExtra) : new Bundle();
        extras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
        actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
        extras.putInt("android.support.action.semanticAction", 0);
        // Release-specific settings are applied in ascending API order, each only on devices at or
        // above that level.
        if (Build.VERSION.SDK_INT >= 28) {
            NotificationApi28.applyActionSettings(actionBuilder);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            NotificationApi29.applyActionSettings(actionBuilder);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            NotificationApi31.applyActionSettings(actionBuilder);
        }
        extras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
        actionBuilder.addExtras(extras);
        ((Notification.Builder) this.builderOrKey).addAction(actionBuilder.build());
    }

    /**
     * Returns null without text; otherwise each listed span is applied over its own start-end
     * range, with ordinal 0 adding a verbatim TtsSpan, ordinal 1 a LocaleSpan from its language
     * tag, and other ordinals ignored.
     */
    public final SpannableString buildSpannableText() {
        if (((String) this.contextOrName) == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString((String) this.contextOrName);
        List spans = (List) this.builderOrKey;
        if (spans != null) {
            for (TextSpanInfo barSpan : (List<TextSpanInfo>) spans) {
                int type = Helpers.ordinalOf(barSpan.type);
                if (type != 0) {
                    if (type != 1) {
                    } else {
                        LocaleSpanInfo localeSpan = (LocaleSpanInfo) barSpan;
                        Locale locale = Locale.forLanguageTag(localeSpan.languageTag);
                        spannableString.setSpan(new LocaleSpan(locale), barSpan.start, barSpan.end, 0);
                    }
                } else {
                    TtsSpan ttsSpan = new TtsSpan.Builder<>("android.type.verbatim").build();
                    spannableString.setSpan(ttsSpan, barSpan.start, barSpan.end, 0);
                }
            }
        }
        String url = (String) this.bundleOrHandler;
        // A non-empty URL and then a non-empty locale tag each span the whole text, for example 0
        // to 5 for a five-character text.
        if (url != null && !url.isEmpty()) {
            URLSpan urlSpan = new URLSpan((String) this.bundleOrHandler);
            spannableString.setSpan(urlSpan, 0, ((String) this.contextOrName).length(), 0);
        }
        String localeTag = (String) this.sourceOrStorage;
        if (localeTag != null && !localeTag.isEmpty()) {
            Locale locale2 = Locale.forLanguageTag((String) this.sourceOrStorage);
            spannableString.setSpan(new LocaleSpan(locale2), 0, ((String) this.contextOrName).length(), 0);
        }
        return spannableString;
    }

    /**
     * On Android, mapLibraryName("flutter") gives "libflutter.so", and getDir("lib", MODE_PRIVATE) resolves
     * to the private app_lib directory, creating it if needed.
     */
    public final File getLibraryFile(Context appContext) {
        String mappedName = System.mapLibraryName("flutter");
        File libDir = appContext.getDir("lib", Context.MODE_PRIVATE);
        return new File(libDir, mappedName);
    }

    /**
     * The permission result is cached in sourceOrStorage on the first call, so later permission
     * changes are not seen.
     */
    public final boolean checkNetworkStatePermission(Context ctx) {
        if (((Boolean) this.sourceOrStorage) == null) {
            this.sourceOrStorage = Boolean.valueOf(ctx.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED);
        }
        if (!((Boolean) this.sourceOrStorage).booleanValue() && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.sourceOrStorage).booleanValue();
    }

    /**
     * The first call stores in builderOrKey whether WAKE_LOCK is granted, and later calls return
     * that stored answer; builderOrKey must start as null or a Boolean. A missing grant is logged
     * only when debug logging is enabled for the tag.
     */
    public final boolean checkWakeLockPermission(Context context) {
        if (((Boolean) this.builderOrKey) == null) {
            this.builderOrKey = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED);
        }
        if (!((Boolean) this.builderOrKey).booleanValue() && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.builderOrKey).booleanValue();
    }

    /**
     * Formats with the US locale so output does not vary with the device locale, and passes the
     * message to FlutterJNI.log only while bundleOrHandler holds a LogSink; the sink itself is not
     * called.
     */
    public final void logDebug(String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        LogSink existingTag = (LogSink) this.bundleOrHandler;
        if (existingTag != null) {
            FlutterJNI.log(message);
        }
    }

    /**
     * A non-null callback is wrapped in a kind 4 DelegateHelper and installed for the channel
     * name, while null is passed through as the handler; with a HandlerQueue in bundleOrHandler
     * registration goes through setHandlerOnQueue with that queue.
     */
    public final void readValue(IncomingHandler callback) {
        String eventName = (String) this.contextOrName;
        HandlerQueue handlerQueue = (HandlerQueue) this.bundleOrHandler;
        MessageChannelHost client = (MessageChannelHost) this.builderOrKey;
        if (handlerQueue != null) {
            if (callback != null) {
                DelegateHelper messageHandler = new DelegateHelper(4, this, callback);
                client.setHandlerOnQueue(eventName, messageHandler, handlerQueue);
                return;
            }
            client.setHandlerOnQueue(eventName, null, handlerQueue);
            return;
        }
        if (callback != null) {
            DelegateHelper messageHandler2 = new DelegateHelper(4, this, callback);
            client.setHandler(eventName, messageHandler2);
            return;
        }
        client.setHandler(eventName, null);
    }

    /**
     * Encodes the value with the encoder in sourceOrStorage and sends it on the channel named in
     * contextOrName; a reply callback is wrapped in a ReplyAdapter, and null is passed when there
     * is none.
     */
    public final void writeValue(Serializable value, ReplyCallback callback) {
        ((MessageChannelHost) this.builderOrKey).send((String) this.contextOrName, ((MessageEncoder) this.sourceOrStorage).encode(value), callback == null ? null : new ReplyAdapter(0, this, callback));
    }

    /**
     * Only the kind is set; all four slots stay null and the boolean is not read.
     */
    public SecureStorageHandler(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Kind 9: label goes into bundleOrHandler and config into sourceOrStorage, not in parameter
     * order.
     */
    public SecureStorageHandler(String name, String[] args, String label, ChannelConfig config) {
        this.kind = 9;
        this.contextOrName = name;
        this.builderOrKey = args;
        this.bundleOrHandler = label;
        this.sourceOrStorage = config;
    }
}
