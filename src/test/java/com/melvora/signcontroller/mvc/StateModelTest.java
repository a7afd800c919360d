package com.melvora.signcontroller.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvora.signprotocol.msg.ContentMsg;
import com.melvora.signprotocol.msg.ContentSchedule;
import com.melvora.signprotocol.msg.StopCfg;
import java.util.List;
import org.junit.jupiter.api.Test;

class StateModelTest {

    @Test
    void predictionsComeInSmartTitleOrder() {
        StateModel model = new StateModel(null, (byte) 0, null);
        String[] titles = {"10 Harbor", "2 Airport", "N Owl", "2a Airport"};
        for (int i = 0; i < titles.length; i++) {
            model.addStopConfig(new StopCfg((byte) i, titles[i], null, null, null, null, null));
        }
        List preds = model.getPredictions();
        String order = "";
        for (int i = 0; i < preds.size(); i++) {
            order += ((PredictionInfo) preds.get(i)).getTitle() + ";";
        }
        assertEquals("2 Airport;2a Airport;10 Harbor;N Owl;", order);
        assertThrows(NoSoundException.class, () -> ((PredictionInfo) preds.get(0)).getSoundId());
    }

    private static MessageInfo message(int id, String text) throws Exception {
        return new MessageInfo(new ContentMsg((short) id, ContentMsg.MSG_CHANNEL, text, null, null, false, false,
                                              (short) 0, ContentMsg.PRIORITY_NORMAL));
    }

    /** the bottom-line scroller shows the clock after the last active message, and when there are none */
    @Test
    void lastActiveMessageIsFlaggedForTheClock() throws Exception {
        StateModel model = new StateModel(null, (byte) 0, null);
        long now = System.currentTimeMillis();
        model.addMessage(message(1, "Detour"));
        model.addMessage(message(2, "Tonight only"));
        ContentSchedule.ContentScheduleFactory later = new ContentSchedule.ContentScheduleFactory((short) 2);
        later.addStartStopTime(now + 3600000, now + 7200000);
        model.setMessageSchedule(later.createContentSchedule());
        assertEquals("Detour", model.getNextMessageText(now));
        assertTrue(model.isJustSentLastMessage());

        model.addMessage(message(3, "Elevator out"));
        assertEquals("Elevator out", model.getNextMessageText(now));
        assertEquals("Detour", model.getNextMessageText(now));
        assertFalse(model.isJustSentLastMessage());
        model.clearMessages();
        assertNull(model.getNextMessageText(now));
        assertTrue(model.isJustSentLastMessage());
    }
}
