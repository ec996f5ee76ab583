package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.loc.LocQryActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A place in a one-to-one chat: with the device at a position, A picks that place from the + panel's 位置 (the
 * place picker's result 10087 sends it), and C's chat shows it as [位置] and its name and opens it on the place
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPlaceTest {

    @Test
    public void placeAtTheDevicePositionIsSentAndOpensOnTheOtherSide() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("position:31.2304,121.4737; tap:组织; tap:search_bar; type:search_bar_edit=王芳; see:13800000003; tap:王芳;"
                + " see:发消息; tap:发消息; tap:im_message__more; tap:位置; allow; see:31.228458,121.478223; tap:31.228458,121.478223; tap:发送");
        for (int i = 0; i < 30 && lastType(run) != SIXmppMessage.ContentType.TYPE_LOC; i++) {
            run.waitFor(1000);
        }
        assertEquals(SIXmppMessage.ContentType.TYPE_LOC, lastType(run));
        run.steps("back");

        OneToOneChatTest.relogin(run, "13800000003", "Passw0rd3");
        run.steps("see:张伟; tap:张伟; tap:[位置]31.228458,121.478223; see:31.228458,121.478223");
        assertEquals(LocQryActivity.class, run.top().getClass());
    }

    private static SIXmppMessage.ContentType lastType(UserRun run) {
        int count = OneToOneChatTest.count(run);
        return count == 0 ? null : OneToOneChatTest.message(run, count - 1).contentType;
    }
}
