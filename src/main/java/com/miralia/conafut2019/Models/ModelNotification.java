/*
 * Declares an empty model class that has no fields or methods.
 */
package com.miralia.conafut2019.Models;

public class ModelNotification {
}
