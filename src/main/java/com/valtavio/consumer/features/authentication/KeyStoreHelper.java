package com.valtavio.consumer.features.authentication;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valtavio.consumer.App;
import com.valtavio.consumer.storage.PfSharedPreferences;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import timber.log.Timber;

/**
 * Static helpers around the "AndroidKeyStore" provider. The AES/CBC/PKCS7 key needs user
 * authentication for each use, and the IV from the latest encryption is kept in shared
 * preferences.
 */
@SuppressWarnings("WeakerAccess")
public class KeyStoreHelper {

  // Constants
  public static final String KEY_ALIAS_CRED = "cred";

  /**
   * Try encrypting some data with the generated key in {@link KeyStoreHelper#createKeysMarshmallow(String, boolean)}
   * which requires the user to have authenticated.
   *
   * @param cipher             The cipher used to encrypt data
   * @param data               The string to encrypt
   * @return The encrypted data encoded with the {@link Base64#NO_WRAP} flag, or {@code null} on failure.
   */
  public static String tryEncrypt(@NonNull Cipher cipher, @NonNull String data) {
    byte[] encryptedData;
    try {
      // getBytes() uses the platform default charset, and tryDecrypt rebuilds the text with new
      // String(bytes) in that same charset, so the two must change together.
      encryptedData = cipher.doFinal(data.getBytes());
    } catch (BadPaddingException | IllegalBlockSizeException e) {
      Timber.e("Failed to encrypt the data with the generated key. " +
                       "%s", e.getClass().getSimpleName());
      return null;
    }
    try {
      // NO_WRAP keeps the output on one line; tryDecrypt decodes with the same flag, so both flags
      // must stay identical.
      return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    } catch (Exception e) {
      Log.e("KeyStoreHelper", e.getMessage());
    }
    return null;
  }

  /**
   * Reverse of tryEncrypt: takes NO_WRAP Base64 text and returns the plain string, or null if the
   * cipher rejects the block size or padding. The cipher must already be initialized for
   * decryption with the IV saved at encryption time.
   */
  public static String tryDecrypt(@NonNull Cipher cipher, @NonNull String data) {

    try {
      byte[] decodedData = Base64.decode(data, Base64.NO_WRAP);
      byte[] decryptedBytes = cipher.doFinal(decodedData);
      return new String(decryptedBytes);
    } catch (BadPaddingException | IllegalBlockSizeException e) {
      Timber.e("Failed to decrypt the data with the generated key. " +
                       "%s", e.getClass().getSimpleName());
      return null;
    }
  }


  /**
   * Initialize the {@link Cipher} instance with the created key in the {@link KeyStoreHelper#createKeysMarshmallow(String, boolean)}
   * method.
   *
   * @return {@code true} if initialization is successful, {@code false} if the lock screen has
   * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
   * the key was generated.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean initCipherForFingerprintEncrypt(@NonNull Cipher cipher,
      @NonNull String keyAlias) {
    KeyStore keyStore = getKeyStore();
    SecretKey key;

    try {
      // An AndroidKeyStore instance must be loaded with null before entries can be read.
      keyStore.load(null);
      // The key must already exist under keyAlias, created by createKeysMarshmallow.
      key = (SecretKey) keyStore.getKey(keyAlias, null);

      // Initialize for encryption and store the generated initialization vector in the shared prefs.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // In ENCRYPT_MODE, init generates a fresh IV, so it can only be read after init. Decryption
      // reads it back from preferences, so the stored IV must always come from the latest
      // encryption.
      try {
        String ivString = Base64
            .encodeToString(cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV(),
                Base64.NO_WRAP);
        App.sharedPreferences.saveIv(ivString);
      } catch (InvalidParameterSpecException e) {
        throw new RuntimeException("Failed to init Cipher", e);
      }
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      // Invalidation is an expected outcome and is reported as false, so the caller can recreate
      // the key instead of crashing.
      Timber.w(String.valueOf(e));
      return false;
    } catch (KeyStoreException | CertificateException
             | UnrecoverableKeyException | IOException
             | NoSuchAlgorithmException | InvalidKeyException e) {
      // Any other keystore or key failure is treated as unrecoverable and surfaces unchecked.
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  /**
   * Initialize the {@link Cipher} instance with the created key in the {@link KeyStoreHelper#createKeysMarshmallow(String, boolean)}
   * method and the
   * initialization vector that is stored in the shared prefs.
   *
   * @return {@code true} if initialization is successful, {@code false} if the lock screen has
   * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
   * the key was generated.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean initCipherForFingerprintDecrypt(@NonNull Cipher cipher,
      @NonNull String keyAlias) {
    KeyStore keyStore = getKeyStore();
    SecretKey key;

    try {
      keyStore.load(null);
      key = (SecretKey) keyStore.getKey(keyAlias, null);

      // Retrieve the initialization vector from the shared prefs.
      String ivString = new PfSharedPreferences(App.app).getIv();
      // This must be the IV saved by initCipherForFingerprintEncrypt. In CBC mode a different IV
      // garbles the first decrypted block.
      byte[] initializationVector = Base64.decode(ivString, Base64.NO_WRAP);
      IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);
      try {
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
      } catch (InvalidAlgorithmParameterException e) {
        throw new RuntimeException("Failed to init Cipher", e);
      }
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      // Same invalidation case as encryption, returned as false without logging.
      return false;
    } catch (KeyStoreException | CertificateException
             | UnrecoverableKeyException | IOException
             | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  /**
   * Gets an instance of the {@link KeyStore}.
   */
  @NonNull
  public static KeyStore getKeyStore() {
    final KeyStore keyStore;
    try {
      // This only creates the instance. Callers must call load(null) before reading or writing
      // entries.
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      return keyStore;
    } catch (KeyStoreException e) {
      throw new RuntimeException("Failed to get an instance of KeyStore", e);
    }
  }

  /**
   * Gets an instance of {@link Cipher} that we will use to encrypt the user's input if they
   * choose to enable fingerprint authentication.
   */
  @NonNull
  @TargetApi(Build.VERSION_CODES.M)
  public static Cipher getCipherForFingerprint() {
    try {
      // The mode and padding must match the ones set in createKeysMarshmallow (CBC, PKCS7), or
      // cipher.init fails.
      return Cipher.getInstance(
          KeyProperties.KEY_ALGORITHM_AES + "/"
              + KeyProperties.BLOCK_MODE_CBC + "/"
              + KeyProperties.ENCRYPTION_PADDING_PKCS7);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get an instance of Cipher", e);
    }
  }

  /**
   * Gets an instance of the {@link KeyGenerator}
   */
  @NonNull
  @TargetApi(Build.VERSION_CODES.M)
  public static KeyGenerator getKeyGenerator() {
    try {
      // Keys generated through this provider are stored in AndroidKeyStore under the alias in the
      // spec.
      return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
    }
  }

  /**
   * This method will create a key that the {@link KeyStoreHelper#initCipherForFingerprintEncrypt} and {@link
   * KeyStoreHelper#initCipherForFingerprintDecrypt} methods will use to initialize the {@link
   * Cipher}
   *
   * @param deleteExistingCredentials If {@code true}, the key is invalidated when a new biometric is enrolled.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static void createKeysMarshmallow(String keyAlias, boolean deleteExistingCredentials) {
    final KeyStore keyStore = getKeyStore();
    final KeyGenerator keyGenerator = getKeyGenerator();

    try {
      keyStore.load(null);

      KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias,
          KeyProperties.PURPOSE_ENCRYPT |
              KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
          // Require the user to authenticate with a fingerprint to authorize every use of the keys
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

      // When true, enrolling a new biometric permanently invalidates the key. The initCipher
      // methods then return false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setInvalidatedByBiometricEnrollment(deleteExistingCredentials);
      }

      keyGenerator.init(builder.build());
      keyGenerator.generateKey();

    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
        | IOException e) {
      // All checked failures are wrapped unchecked, so callers get no checked error to handle.
      throw new RuntimeException(e);
    }
  }


  /**
   * Creates a public and private key and stores it using the {@link java.security.KeyStore}.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static void createKeysPreMarshmallow(Context context, String keyAlias)
      throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    // Create new key valid for one year
    Calendar start = new GregorianCalendar();
    Calendar end = new GregorianCalendar();
    // The certificate is valid from now until one year from now.
    end.add(Calendar.YEAR, 1);
    KeyPairGeneratorSpec spec =
        new KeyPairGeneratorSpec.Builder(context).setAlias(keyAlias)
            .setSubject(new X500Principal("CN=" + keyAlias))
            .setSerialNumber(BigInteger.valueOf(1337))
            .setStartDate(start.getTime())
            .setEndDate(end.getTime())
            .build();
    KeyPairGenerator kpg =
        KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
    kpg.initialize(spec);
    KeyPair kp = kpg.generateKeyPair();
    Timber.d("Public Key is: %s", kp.getPublic().toString());
    Timber.d("Private Key is: %s", kp.getPrivate().toString());
  }

  /**
   * Deletes the key with the given alias from the keystore.
   */
  public static void deleteKeyFromKeyStore(String keyAlias) {
    // Errors are logged and swallowed, so a failed delete looks the same to the caller as a
    // successful one.
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      keyStore.deleteEntry(keyAlias);
    } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
      Log.e("KeyStoreHelper", e.getMessage());
    }
  }

  /**
   * Returns false both when the alias is absent and when the keystore cannot be opened.
   */
  public static boolean keyStoreContainsKey(String keyAlias) {
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      return keyStore.containsAlias(keyAlias);
    } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
      Log.e("KeyStoreHelper", e.getMessage());
    }
    return false;
  }

  /**
   * Debug helper that logs every AndroidKeyStore alias on its own line.
   */
  public static void printKeyStoreAliases() throws KeyStoreException, IOException,
      NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    Enumeration<String> aliases = keyStore.aliases();
    Timber.d("aliases: ");
    while (aliases.hasMoreElements()) {
      Timber.d(String.valueOf(aliases.nextElement()));
    }
  }

  /**
   * Debug helper that logs the installed security providers, numbered from 0.
   */
  public static void printSecurityProviders() {
    Provider[] providers = Security.getProviders();
    Timber.d("providers: \n");
    for (int i = 0; i < providers.length; i++) {
      Timber.d("%d. %s", i, String.valueOf(providers[i]));
    }
  }

}
