/*
 * Subclasses the Firebase instance-ID service without overriding any token behavior.
 */
package com.miralia.conafut2019.Utils.FCM;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmTokenService extends FirebaseInstanceIdService { }
