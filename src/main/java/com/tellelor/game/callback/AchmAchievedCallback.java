/*
 * Shows an achievement popup at the stage centre with staged fade-ins and a run of random firework
 * bursts. A static timestamp spaces popups 15 seconds apart, delaying any that arrive too early.
 * The popup fades out and removes itself after 14 seconds, or earlier through a close button, and
 * the achievement image it loads is disposed with a DisposableBin when the popup leaves the stage.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AchmAchievedCallback implements Callback {
    private final String gameId, code, name;
    private final int prize;

    public AchmAchievedCallback(String gameId, String code, String name, int prize) {
        this.gameId = gameId;
        this.code = code;
        this.name = name;
        this.prize = prize;
    }

    private void fire() {
        // One burst of a fixed 40 particles at a random point; x runs from clientHW/2 up to 1.5
        // times clientHW, and y the same with clientHH.
        ParticleEffectActor effect = new ParticleEffectActor("effects/firework.p", GU.getAtlas());
        ParticleEmitter emitter = effect.getEffect().getEmitters().get(0);
        emitter.setMaxParticleCount(40);
        emitter.setMinParticleCount(40);
        Array<Sprite> sprites = new Array<>();
        sprites.add(GU.getAtlas().createSprite("line"));
        emitter.setSprites(sprites);
        emitter.getTint().setColors(new float[] {(float) Math.random(), (float) Math.random(), (float) Math.random(),
                (float) Math.random(), (float) Math.random(), (float) Math.random()});
        effect.getEffect().setPosition((float) GU.clientHW() * (float) Math.random() + GU.clientHW() / 2f,
                (float) GU.clientHH() * (float) Math.random() + GU.clientHH() / 2f);
        GU.getStage().addActor(effect);
    }

    // earliest time the next achievement popup may be shown; popups are spaced 15 seconds apart
    private static long nextAchmTime;

    /**
     * Example: a call at 0 ms shows at once and sets the mark to 15000; a call at 5000 ms is
     * scheduled 10 s later with the mark at 30000; a call at 6000 ms waits 24 s with the mark at
     * 45000.
     */
    @Override public void call() throws Exception {
        long now = System.currentTimeMillis();
        if (nextAchmTime < now) {
            present();
            nextAchmTime = now + 15000;
        } else {
            GU.schedule((Runnable) this::present, (nextAchmTime - now) / 1000f);
            nextAchmTime = nextAchmTime + 15000;
        }
    }

    public void present() {
        // 15 bursts fire at random times within the first 15 seconds and the other nine all fire
        // at 15 seconds.
        for (int i = 0; i < 24; i++) {
            GU.schedule((Runnable) this::fire, i < 15 ? 15 * (float) Math.random() : 15);
        }

        DisposableBin bin = new DisposableBin();
        // When the group leaves the stage, through a close button or the removeActor action, its
        // bin is disposed, freeing the loaded image; the equality check skips calls that do not
        // change the stage.
        Group g = new Group() {
            @Override protected void setStage(Stage stage) {
                Stage oldStage = getStage();
                super.setStage(stage);
                if (oldStage == stage) return;
                if (getStage() == null) {
                    bin.dispose();
                }
            }
        };

        String path = "/com/tellelor/game/images/achm/" + gameId + "/" + code.toLowerCase() + ".png";
        VisLabel lblAchieved = new VisLabel(GU.getString("ACHIEVEMENT_ACHIEVED"), "b-large-black", new Color(1, 1, 1, 1));
        // The image may be null, so every later use of it is guarded.
        Image imUser = GU.createExternalImage(GU.cdn + path, bin, null, 160, 160);
        VisLabel lblName = new VisLabel(name, "b-large-yellow", new Color(1, 1, 1, 1));
        lblName.setAlignment(Align.center);
        // Widened by 256 so the yellow title background extends beyond the text.
        lblName.setWidth(lblName.getWidth() + 256);
        lblName.getStyle().background = GU.getDrawable("title_bg_yellow");
        VisLabel lblPrize = new VisLabel("+" + prize + " " + GU.getString("MONEY_UNIT"), "b-large-yellow-flat", new Color(1, 1, 1, 1));
        lblAchieved.setPosition(0, 156, Align.center);
        g.addActor(lblAchieved);
        if (imUser != null) {
            imUser.setSize(108, 108);
            imUser.setOrigin(Align.center);
            imUser.setPosition(0, 66, Align.center);
            g.addActor(imUser);
        }
        lblName.setPosition(0, -32, Align.center);
        g.addActor(lblName);
        lblPrize.setPosition(0, -88, Align.center);
        g.addActor(lblPrize);
        // Reveal order: title at once, image and spinning ring from 1 s, name at 2 s, prize at 3
        // s; the whole group fades out from 14 s and is removed at 15 s.
        lblAchieved.addAction(alpha(1, 1));
        if (imUser != null) {
            imUser.addAction(sequence(scaleTo(0, 0), delay(1), scaleTo(1, 1, 1)));
        }
        lblName.addAction(sequence(alpha(0), delay(2), alpha(1, 1)));
        lblPrize.addAction(sequence(alpha(0), delay(3), alpha(1, 1)));
        g.addAction(sequence(delay(14), alpha(0, 1), removeActor()));

        VisImage imRound = new VisImage(GU.getDrawable("win_coin_bg"));
        imRound.setSize(320, 320);
        imRound.setOrigin(Align.center);
        imRound.setPosition(0, 66, Align.center);
        imRound.setScale(0);
        imRound.addAction(sequence(delay(1), scaleTo(1, 1, 1)));
        imRound.addAction(forever(rotateBy(360, 1)));
        // Inserted at index 0 so the rotating ring is drawn behind the image and labels.
        g.addActorAt(0, imRound);

        // Child positions above are offsets from this centre point.
        g.setPosition(GU.clientHW(), GU.clientHH());
        // Only the buttons take touches.
        lblAchieved.setTouchable(Touchable.disabled);
        if (imUser != null) {
            imUser.setTouchable(Touchable.disabled);
        }
        lblName.setTouchable(Touchable.disabled);
        lblPrize.setTouchable(Touchable.disabled);
        imRound.setTouchable(Touchable.disabled);
        // With a Facebook authenticator, share and close buttons sit either side of the centre;
        // otherwise one close button is centred.
        if (GU.getFacebookAuthenticator() != null) {
            VisTextButton btnShare = UI.createTextButton(GU.getString("SHARE_ON_FB"), "btn_facebook", () -> {
                // The shared link uses the server URL with the same image path that the popup
                // loads from the CDN.
                GU.getFacebookAuthenticator().shareLink(GU.getServerHttpURL() + path,
                        GU.getString("ACHIEVEMENT_ACHIEVED") + ": " + name);
            });
            btnShare.setSize(128, 64);
            btnShare.setPosition(-8, -124, Align.topRight);
            btnShare.addAction(sequence(alpha(0), delay(1), alpha(1, 1)));
            g.addActor(btnShare);

            VisTextButton btnClose = UI.createTextButton(GU.getString("CLOSE"), "btn_red", g::remove);
            btnClose.setSize(128, 64);
            btnClose.setPosition(8, -124, Align.topLeft);
            btnClose.addAction(sequence(alpha(0), delay(1), alpha(1, 1)));
            g.addActor(btnClose);
        } else {
            VisTextButton btnClose = UI.createTextButton(GU.getString("CLOSE"), "btn_red", g::remove);
            btnClose.setSize(128, 64);
            btnClose.setPosition(0, -124, Align.top);
            btnClose.addAction(sequence(alpha(0), delay(1), alpha(1, 1)));
            g.addActor(btnClose);
        }
        GU.getStage().addActor(g);
    }
}
