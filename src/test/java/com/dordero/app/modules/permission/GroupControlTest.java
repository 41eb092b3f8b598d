/*
 * Checks that the GroupControl singleton calls exactly one callback of an IPermissionControl,
 * chosen by its current group. It also checks that an unrecognised group name and a null control
 * add no calls. Each callback is recorded into one string, and the whole sequence is compared at
 * the end.
 */
package com.dordero.app.modules.permission;

import static org.junit.Assert.assertEquals;

import com.dordero.orbitframework.modules.permission.IPermissionControl;

import org.junit.After;
import org.junit.Test;

public class GroupControlTest {

    /**
     * Each callback appends its own tag and a semicolon, so both the order and the count of calls
     * are kept.
     */
    private final StringBuilder calls = new StringBuilder();

    private final IPermissionControl recorder = new IPermissionControl() {
        @Override
        public void onAnonymousPermission() {
            calls.append("anonymous;");
        }

        @Override
        public void onFreePermission() {
            calls.append("free;");
        }

        @Override
        public void onPayingPermission() {
            calls.append("paying;");
        }
    };

    /**
     * GroupControl is a shared singleton, so the group is set back to Paying after each test; the
     * test's first applyPermission relies on Paying being current at start.
     */
    @After
    public void restoreGroup() {
        GroupControl.getInstance().setCurrentGroup(Group.Paying);
    }

    @Test
    public void eachGroupRunsOnlyItsOwnCallback() {
        GroupControl control = GroupControl.getInstance();
        control.applyPermission(recorder);
        control.setCurrentGroup(Group.Free);
        control.applyPermission(recorder);
        control.setCurrentGroup(Group.Anonymous);
        control.applyPermission(recorder);
        // An unknown name and a null control must add nothing: the final string holds exactly the
        // three entries from the calls before.
        control.setCurrentGroup("Unknown");
        control.applyPermission(recorder);
        control.applyPermission(null);

        assertEquals("paying;free;anonymous;", calls.toString());
    }
}
