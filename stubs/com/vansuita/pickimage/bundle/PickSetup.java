// Stand-in for the PickImage setup bundle, written for this project: no options; the picker always
// asks the system for one image.
package com.vansuita.pickimage.bundle;

public class PickSetup {
    public PickSetup() { }
}
