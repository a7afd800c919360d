package com.melvora.signcontroller.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
}
