/*
 * Resends the enter-room request once the password field is complete. The password is stored in
 * the shared RoomParam, so the new EnterRoomCallback reuses the same activity, parameters and
 * callback.
 */
package com.pellalio.vcs;

class PasswordInputListener implements TextInputListener {
    final EnterRoomCallback enterRoomCallback;

    PasswordInputListener(EnterRoomCallback enterRoomCallback) {
        this.enterRoomCallback = enterRoomCallback;
    }

    @Override
    public void onPasswordEntered(CharSequence s) {
        UiUtils.hideSoftInput(RoomEnterHelper.pwdInput);
        enterRoomCallback.param.setPassword(s.toString());
        RoomEnterHelper.enterRoom(enterRoomCallback.activity, enterRoomCallback.param, enterRoomCallback.callback);
    }

    @Override
    public void onTextChanging(CharSequence s, int start, int before, int count) {

    }
}
