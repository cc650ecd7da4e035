/*
 * Runs one playable level: it builds the heads-up display, puts one view per creature on a map
 * view, turns touch swipes into cuts on the Level, eases the map camera toward the remaining
 * polygon and shows restart or next-level controls when the level ends. The input listener records
 * swipeStart and swipeEnd in map-stage coordinates, and cut() hands them to level.cut on touch up,
 * or from render once CUT_TIMEOUT has passed. On every frame render advances level.move and syncs
 * the views. While level.progressValidated is false it also refreshes labels, lives icons, camera
 * target, end-of-level controls and flowers, then sets the flag. render relies on mapView,
 * swipeActor and cutActor, which show creates.
 */
package by.fenrobex.play.tarakan.screens;

import by.fenrobex.play.tarakan.TarakanGame;
import by.fenrobex.play.tarakan.actors.BaseActor;
import by.fenrobex.play.tarakan.actors.MapView;
import by.fenrobex.play.tarakan.actors.TarakanView;
import by.fenrobex.play.tarakan.assets.AssetDescriptors;
import by.fenrobex.play.tarakan.model.Level;
import by.fenrobex.play.tarakan.model.LevelFactory;
import by.fenrobex.play.tarakan.model.Point;
import by.fenrobex.play.tarakan.model.Tarakan;
import by.fenrobex.play.tarakan.utils.PersistanceManager;
import by.fenrobex.play.tarakan.utils.SoundManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * A new screen is built for each level, restart or next level, so progress carried between levels
 * passes only through the constructor's level number and score.
 */
public class GameplayScreen extends BaseGameplayScreen {

    /**
     * Milliseconds a swipe may be held before render forces the cut with the latest drag point.
     * For a swipe started at 1000 ms, the cut fires on the first frame after 1300 ms, provided a
     * drag has set swipeEnd; until then cut() returns false and render keeps retrying each frame.
     */
    private static final long CUT_TIMEOUT = 300;

    private static final Logger log = new Logger(GameplayScreen.class.getName(), Application.LOG_DEBUG);

    public enum PopupBgState {MENU, WIN}

    /**
     * Lives icons: render removes vmp3 when lives fall below 3, vmp2 below 2 and vmp1 below 1.
     */
    BaseActor vmp1;
    BaseActor vmp2;
    BaseActor vmp3;
    /**
     * Both labels are rewritten only in render's validation block, not every frame.
     */
    private Label labelPercent;
    private Label labelScore;

    private MapView mapView;
    /**
     * Filled in show, one view per creature of the level; render copies each model's direction and
     * position into its view every frame.
     */
    private List<TarakanView> tarakanViews = new ArrayList<>();
    /**
     * Only the size of this list is read, to pick the next flower texture.
     */
    private List<BaseActor> flowerViews = new ArrayList<>();
    private final Level level;

    /**
     * Both points are in gameMapStage coordinates; a non-null swipeStart marks a swipe in
     * progress, and cut() clears both.
     */
    private Point swipeStart;
    private Point swipeEnd;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, compared with CUT_TIMEOUT in render.
     */
    private long swipeStartTime;
    /**
     * swipeActor previews the swipe being dragged; cutActor draws the level's active cut from cut1
     * to cut2.
     */
    private BaseActor swipeActor;
    private BaseActor cutActor;
    /**
     * Created lazily by getInputProcessor and returned on later calls.
     */
    private InputProcessor inputProcessor;
    /**
     * Non-null while the tutorial guide repeats; render and dispose cancel it.
     */
    private Timer.Task guideTimerTask;

    /**
     * The level number is stored as reached before the screen is shown. For example, onNextLevel
     * from level 3 with score 40 builds level 4 that starts with score 40.
     */
    public GameplayScreen(TarakanGame tarakanGame, int levelNum, int score){
        super(tarakanGame);
        this.level = LevelFactory.createLevel(levelNum, score);
        PersistanceManager.instance().updateMaxLevel(levelNum);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        Texture texture = assetManager.get(AssetDescriptors.BACKGROUND_GAMEPLAY_TEXTURE);
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    @Override
    protected Actor createUi() {
        Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
        Table rootTable = new Table();
        Table topTable = new Table();
        Table vmpTable = new Table();
        vmpTable.padTop(UIConstants.INTERFACE_PAD_SMALL).padLeft(UIConstants.INTERFACE_PAD_SMALL);
        vmp1 = new BaseActor();
        vmp1.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_VMP1));
        vmpTable.add(vmp1);

        vmp2 = new BaseActor();
        vmp2.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_VMP2));
        vmpTable.add(vmp2);

        vmp3 = new BaseActor();
        vmp3.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_VMP3));
        vmpTable.add(vmp3);

        topTable.add(vmpTable).top().left();

        Table centerTable = new Table();
        labelPercent = new Label("0%", skin, AssetDescriptors.UISKIN_FONT_BIG, Color.WHITE);
        centerTable.add(labelPercent);
        // The target percent is read once here, since this label is never updated.
        centerTable.add(new Label(" >" + level.targetPercent + "%", skin, AssetDescriptors.UISKIN_FONT_SMALL, Color.WHITE));
        topTable.add(centerTable).expandX().center().top().padTop(UIConstants.INTERFACE_PAD_SMALL);




        ImageButton buttonSound = new ImageButton(skin, AssetDescriptors.UISKIN_STYLE_SOUNDS);
        // The toggle starts from the stored sound setting, and each change passes the new checked
        // state to SoundManager before the click sound.
        buttonSound.setChecked(PersistanceManager.instance().isSoundOn());
        buttonSound.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.instance().soundOnOff(((ImageButton)actor).isChecked());
                SoundManager.instance().playButtonClick();
            }
        });
        topTable.add(buttonSound).right().top().padTop(UIConstants.INTERFACE_PAD_SMALL).padRight(UIConstants.INTERFACE_PAD_SMALL);
        rootTable.add(topTable).fillX().expandX();

        // Each top-row actor gets its own index, 1 to 4, for popupActor.
        popupActor(vmp1, 1);
        popupActor(vmp2, 2);
        popupActor(vmp3, 3);
        popupActor(buttonSound, 4);

        rootTable.row();
        Table scoreTable = new Table();
        scoreTable.add(new Label("score: ", skin, AssetDescriptors.UISKIN_FONT_BIG, Color.WHITE));
        labelScore = new Label(String.valueOf(level.score), skin, AssetDescriptors.UISKIN_FONT_BIG, Color.WHITE);
        scoreTable.add(labelScore).align(Align.bottomLeft);
        if(PersistanceManager.instance().isTutorialDone()){
            scoreTable.add(new Label("best: " + PersistanceManager.instance().getMaxScore(), skin, AssetDescriptors.UISKIN_FONT_SMALL, Color.WHITE)).padLeft(UIConstants.INTERFACE_PAD_SMALL).align(Align.bottomLeft);
            scoreTable.row();
            scoreTable.add(new Label("level: ", skin, AssetDescriptors.UISKIN_FONT_BIG, Color.WHITE)).align(Align.bottomLeft);
            scoreTable.add(new Label(String.valueOf(level.levelNum), skin, AssetDescriptors.UISKIN_FONT_BIG, Color.WHITE)).align(Align.bottomLeft);
            scoreTable.add(new Label("best: " + PersistanceManager.instance().getMaxLevel(), skin, AssetDescriptors.UISKIN_FONT_SMALL, Color.WHITE)).padLeft(UIConstants.INTERFACE_PAD_SMALL).align(Align.bottomLeft);
        }
        scoreTable.add(new Table()).bottom().right();
        // scr is screen pixels per interface unit across the width; extra compares
        // INTERFACE_HEIGHT with the screen height in those units. When the screen is taller in
        // proportion than the interface, extra is negative and lowers the bottom padding, keeping
        // the score table near the visible bottom edge.
        float scr = Gdx.graphics.getWidth()/UIConstants.INTERFACE_WIDTH;
        float extra = (UIConstants.INTERFACE_HEIGHT - Gdx.graphics.getHeight()/scr);
        rootTable.add(scoreTable).bottom().left().expand().padBottom(extra + UIConstants.INTERFACE_PAD_SMALL).padLeft(UIConstants.INTERFACE_PAD_SMALL);

        rootTable.setWidth(UIConstants.INTERFACE_WIDTH);
        rootTable.setHeight(UIConstants.INTERFACE_HEIGHT);

        return rootTable;
    }

    private void onNextLevel() {
        // The next level keeps the accumulated score, while onRestart returns to level 1 with
        // score 0.
        game.setScreen(new GameplayScreen(game, level.levelNum +1, level.score));    }

    private void onRestart() {
        game.setScreen(new GameplayScreen(game, 1, 0));
    }

    @Override
    protected void createGameUi() {
        // The world bounds use the fixed interface size, the same size resize gives the map
        // camera.
        BaseActor.setWorldBounds(UIConstants.INTERFACE_WIDTH, UIConstants.INTERFACE_HEIGHT);
    }

    @Override
    public void backPressed() {
        game.setScreen(new StartScreen(game));

    }

    @Override
    public void show() {
        // Each creature starts at the centre of the interface and at one tenth scale. TARAKAN and
        // KLOP types get their own regions, and any other type falls to the VSHA region.
        super.show();
        Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
        mapView = new MapView(game, level);
        for(Tarakan t : level.tarakans){
            t.posX = UIConstants.INTERFACE_WIDTH/2;
            t.posY = UIConstants.INTERFACE_HEIGHT/2;
            TarakanView tarakanView = new TarakanView(t);
            tarakanViews.add(tarakanView);

            String regionId;
            switch(t.type){
                case TARAKAN: regionId= AssetDescriptors.UISKIN_STYLE_TARAKAN; break;
                case KLOP: regionId= AssetDescriptors.UISKIN_STYLE_KLOP; break;
                default:
                    regionId= AssetDescriptors.UISKIN_STYLE_VSHA; break;
            }
            tarakanView.setTexture(skin.getRegion(regionId));
            tarakanView.setScale(0.1f);
            mapView.addActor(tarakanView);
        }
        // The swipe and cut actors are added after the creature views, so scene2d draws them on
        // top of the creatures; both stay hidden until used.
        swipeActor = new BaseActor();
        swipeActor.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_SWIPE));
        swipeActor.setVisible(false);
        mapView.addActor(swipeActor);
        cutActor = new BaseActor();
        cutActor.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_CUT));
        cutActor.setVisible(false);
        mapView.addActor(cutActor);
        gameMapStage.addActor(mapView);

        // The guide is scheduled only while the tutorial is not marked done.
        guideSchedule();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The camera state is snapped straight to the new target, with no easing. setToOrtho
        // recentres the camera, and the next scaleGameMapStage call puts back the target zoom and
        // position, because settled values set needChange.
        scaleRecalculateTarget();
        scaleCurrentX = scaleTargetX;
        scaleCurrentY = scaleTargetY;
        scaleCurrentZoom = scaleTargetZoom;
        OrthographicCamera camera = (OrthographicCamera) gameMapStage.getViewport().getCamera();
        camera.setToOrtho(false, UIConstants.INTERFACE_WIDTH, UIConstants.INTERFACE_HEIGHT);
        camera.update();
    }

    /**
     * Current values are what the camera shows and target values come from scaleRecalculateTarget.
     * Speeds are the full gap per second measured at that recalculation, so each move takes about
     * one second. For example, zoom going from 1 to 0.6 gives a speed of 0.4 per second.
     */
    private float scaleCurrentX;
    private float scaleCurrentY;
    private float scaleTargetX;
    private float scaleTargetY;
    private float scaleSpeedX;
    private float scaleSpeedY;
    private float scaleCurrentZoom;
    private float scaleTargetZoom;
    private float scaleSpeedZoom;

    /**
     * Fits the camera to the bounding box of the polygon, padded by 100 on the left and right, 400
     * below and 200 above, with y pointing up. While playing it fits currentPolygon; after a win
     * or loss it fits initialPolygon. The box starts from the first vertex of currentPolygon. With
     * a 1080 by 1920 interface and points spanning x 200..800 and y 500..1300, the box spans
     * 100..900 by 100..1500. The zoom is then max(800/1080, 1400/1920) ≈ 0.74, centred at (500,
     * 800).
     */
    private void scaleRecalculateTarget() {
        Point initLt = level.currentPolygon.get(0);
        Point initRb = level.currentPolygon.get(0);
        List<Point> polygonToFit = level.state != Level.State.PROGRESS ? level.initialPolygon : level.currentPolygon;
        float ltx = initLt.x;
        float rbx = initRb.x;
        float lty = initLt.y;
        float rby = initRb.y;
        for (Point point : polygonToFit) {
            ltx = Math.min(ltx, point.x - 100);
            rbx = Math.max(rbx, point.x + 100);
            lty = Math.min(lty, point.y - 400);
            rby = Math.max(rby, point.y + 200);
        }
        float boxWidth = rbx-ltx;
        float boxHeight = rby-lty;
        float currentZoomWidth = boxWidth/UIConstants.INTERFACE_WIDTH;
        float currentZoomHeight = boxHeight/UIConstants.INTERFACE_HEIGHT;

        // The larger ratio is used so the whole box fits on both axes.
        scaleTargetZoom = Math.max(currentZoomWidth, currentZoomHeight);
        scaleTargetX = ltx + boxWidth/2;
        scaleTargetY = lty + boxHeight/2;
        // A zoom above 0.99 means the box is about as large as the interface, so the full, centred
        // view is used instead.
        if(scaleTargetZoom > 0.99f){
            scaleTargetZoom=1;
            scaleTargetX = UIConstants.INTERFACE_WIDTH/2;
            scaleTargetY = UIConstants.INTERFACE_HEIGHT/2;
        }

        // Speeds are absolute gaps, and scaleGameMapStage picks the direction.
        scaleSpeedZoom = Math.abs(scaleTargetZoom - scaleCurrentZoom);
        scaleSpeedX = Math.abs(scaleTargetX - scaleCurrentX);
        scaleSpeedY = Math.abs(scaleTargetY - scaleCurrentY);
    }

    /**
     * Each axis moves toward its target at its speed times delta until it is within one twentieth
     * of the speed, then snaps. For a zoom speed of 0.4, the band is 0.02. needChange is set while
     * moving, or in the snap branch only if the value was already within 0.001. The camera is
     * rewritten only when some axis set needChange.
     */
    private void scaleGameMapStage(float deltaTime){
        boolean needChange = false;
        if(scaleCurrentZoom < scaleTargetZoom- scaleSpeedZoom/20){
            needChange = true;
            scaleCurrentZoom += scaleSpeedZoom * deltaTime;
        }else if(scaleCurrentZoom > scaleTargetZoom+ scaleSpeedZoom/20){
            needChange = true;
            scaleCurrentZoom -= scaleSpeedZoom * deltaTime;
        }else{
            if(Math.abs(scaleCurrentZoom-scaleTargetZoom) < 0.001)needChange = true;
            scaleCurrentZoom = scaleTargetZoom;
        }
        if(scaleCurrentX < scaleTargetX- scaleSpeedX/20){
            needChange = true;
            scaleCurrentX += scaleSpeedX * deltaTime;
        }else if(scaleCurrentX > scaleTargetX+ scaleSpeedX/20){
            needChange = true;
            scaleCurrentX -= scaleSpeedX * deltaTime;
        }else{
            if(Math.abs(scaleCurrentX -scaleTargetX) < 0.001)needChange = true;
            scaleCurrentX = scaleTargetX;
        }
        if(scaleCurrentY < scaleTargetY- scaleSpeedY/20){
            needChange = true;
            scaleCurrentY += scaleSpeedY * deltaTime;
        }else if(scaleCurrentY > scaleTargetY+ scaleSpeedY/20){
            needChange = true;
            scaleCurrentY -= scaleSpeedY * deltaTime;
        }else{
            if(Math.abs(scaleCurrentY -scaleTargetY) < 0.001)needChange = true;
            scaleCurrentY = scaleTargetY;
        }
        if(needChange){
            OrthographicCamera camera = (OrthographicCamera) gameMapStage.getViewport().getCamera();
            camera.zoom = scaleCurrentZoom;
            camera.position.set(scaleCurrentX, scaleCurrentY, 0);
            camera.update();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The guide repeats on the global timer, so it is stopped together with its screen.
        if(guideTimerTask!=null) guideTimerTask.cancel();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Camera easing runs on every frame, whether or not the level changed.
        scaleGameMapStage(delta);

        // The block sets progressValidated to true at its end, so its work runs once each time the
        // level clears the flag.
        if(!level.progressValidated) {
            scaleRecalculateTarget();
            mapView.updateCurrentPolygon(level.currentPolygon);
            labelPercent.setText(level.getAreaPercent() + "%");
            labelScore.setText(level.score);
            // Each icon animates out over 0.3 seconds and stays visible until its sequence ends;
            // the isVisible check keeps later passes from restarting a hidden icon.
            if(level.lives<3 && vmp3.isVisible()){
                vmp3.addAction(Actions.sequence(Actions.parallel(
                        Actions.scaleBy(1.3f, 1.3f, 0.3f),
                        Actions.alpha(0, 0.3f)
                ), Actions.visible(false)));
                SoundManager.instance().playChetko();
            }
            if(level.lives<2 && vmp2.isVisible()){
                vmp2.addAction(Actions.sequence(Actions.parallel(
                        Actions.scaleBy(1.3f, 1.3f, 0.3f),
                        Actions.alpha(0, 0.3f)
                ), Actions.visible(false)));
                SoundManager.instance().playChetko();
            }
            if(level.lives<1 && vmp1.isVisible()){
                vmp1.addAction(Actions.sequence(Actions.parallel(
                        Actions.scaleBy(1.3f, 1.3f, 0.3f),
                        Actions.alpha(0, 0.3f)
                ), Actions.visible(false)));
                SoundManager.instance().playChetko();
            }
            // A level that is no longer in progress gets its end-of-level control, placed on the
            // map at the interface centre.
            if(level.state != Level.State.PROGRESS){
                Actor toShow = null;
                Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);

                if(level.state == Level.State.FAILED){
                    // This compares against the stored best score before this level's score is
                    // saved further down, so the failure animation plays only when the run fell
                    // short of the best.
                    if(PersistanceManager.instance().getMaxScore() > level.score){
                        // The empty map background fades in over 2 seconds and is sent behind the
                        // other map actors.
                        BaseActor mapBg = new BaseActor();
                        TextureRegion t = new TextureRegion(assetManager.get(AssetDescriptors.BACKGROUND_MAP_EMPTY));
                        mapBg.setTexture(t);
                        mapBg.setColor(1, 1, 1, 0);
                        mapView.addActor(mapBg);
                        mapBg.addAction(Actions.alpha(1, 2));
                        mapBg.toBack();

                        BaseActor failureImage = new BaseActor();
                        // The failure image goes to the back of gameMapStage, behind the map view.
                        // After a 1 second delay it rises two thirds of its height over 2 seconds,
                        // plays a sound, then rises the last third over 1 second, so the total
                        // rise equals its height. It then wobbles in scale forever.
                        gameMapStage.addActor(failureImage);
                        failureImage.toBack();
                        failureImage.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_FAILURE));
                        failureImage.setPosition(UIConstants.INTERFACE_WIDTH/2, UIConstants.INTERFACE_HEIGHT/2, Align.center);
                        failureImage.addAction(Actions.sequence(
                                Actions.delay(1),
                                Actions.moveBy(0, failureImage.getHeight()*2/3,2, Interpolation.circleOut),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        SoundManager.instance().playHehehe();
                                    }
                                }),
                                Actions.moveBy(0, failureImage.getHeight()/3,1, Interpolation.circleOut),
                                Actions.forever(Actions.sequence(
                                        Actions.scaleTo(1.01f, 0.99f, 1, Interpolation.circle),
                                        Actions.scaleTo(0.99f, 1.01f, 1, Interpolation.circle)
                                ))
                        ));
                    }else{
                        SoundManager.instance().playHrenovo();
                    }
                    ImageButton buttonRestart = new ImageButton(skin, AssetDescriptors.UISKIN_STYLE_PLAY);
                    buttonRestart.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            SoundManager.instance().playButtonClick();
                            onRestart();
                        }
                    });
                    toShow = buttonRestart;
                }else if(level.state == Level.State.WON){
                    ImageButton nextLevelButton = new ImageButton(skin, AssetDescriptors.UISKIN_STYLE_PLAY_NEXT);
                    nextLevelButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            SoundManager.instance().playButtonClick();
                            onNextLevel();
                        }
                    });
                    toShow = nextLevelButton;
                    SoundManager.instance().playHrenovo();
                }


                if(toShow!=null){
                    toShow.setVisible(true);
                    toShow.setPosition(UIConstants.INTERFACE_WIDTH/2, UIConstants.INTERFACE_HEIGHT/2, Align.center);
                    mapView.addActor(toShow);

                    popupActor(toShow, 1);
                }
            }
            // Setting the flag before saving the score keeps the failure comparison above on the
            // old best score.
            level.progressValidated = true;
            PersistanceManager.instance().updateMaxScore(level.score);

            // A score above 10 while the guide runs ends the tutorial for good: the task is
            // cancelled and the stored flag makes later screens skip the guide and show the best
            // labels.
            if(level.score > 10 && guideTimerTask!=null){
                guideTimerTask.cancel();
                guideTimerTask = null;
                PersistanceManager.instance().setTutorialDone();
            }
            // A flower is tried on every validation, whether or not the area changed.
            generateFlower();
        }
        if(swipeStart!=null && System.currentTimeMillis() - swipeStartTime > CUT_TIMEOUT){
            cut();
        }
        // The flag is read before level.move, so a change made during this frame's move can be
        // detected below.
        boolean cutFailure = level.cutFailure;

        level.move(delta);

        for(TarakanView tarakanView : tarakanViews){
            // The model direction is in radians and the actor rotation in degrees.
            tarakanView.setRotation((float) Math.toDegrees(tarakanView.tarakan.direction));
            tarakanView.centerAtPosition(tarakanView.tarakan.posX, tarakanView.tarakan.posY);
        }
        if(level.cut1 != null && level.cut2!=null){
            // When the cut turns failed, the failure texture fades out over 2 seconds; touchDown
            // later clears the cut and restores the normal texture.
            if(cutFailure != level.cutFailure){
                Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
                if(level.cutFailure) {
                    cutActor.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_CUT_FAIL));
                    cutActor.addAction(Actions.alpha(0, 2));
                }else{
                    cutActor.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_CUT));
                }
            }
            cutActor.setPosition(level.cut1.posX, level.cut1.posY - cutActor.getHeight()/2);
            // With the origin on the left edge, scaling stretches the sprite from cut1; scaleX is
            // the cut length over the texture width.
            cutActor.setOrigin(Align.left);
            float dx = level.cut2.posX - level.cut1.posX;
            float dy = level.cut2.posY - level.cut1.posY;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            cutActor.setScaleX(length / cutActor.getWidth());

            double atan2 = Math.atan2(dy, dx);
            // The rotation set below always equals atan2 in degrees, only shifted by a full turn
            // for non-negative angles. For dx 0 and dy 10, atan2 is π/2, rotateAngle is 3π/2 and
            // the rotation is -270°, which points the same way as 90°.
            double rotateAngle = atan2 < 0.0 ? Math.abs(atan2) : 2 * Math.PI - atan2;
            cutActor.setRotation((float) Math.toDegrees(-rotateAngle));
            cutActor.setVisible(true);
        }else{
            cutActor.setVisible(false);
        }
    }

    /**
     * Samples up to 100 random points in the bounding box of initialPolygon. The first point
     * inside initialPolygon but outside currentPolygon, which lies in the area already cut away,
     * gets a flower. If all 100 samples miss, no flower is added.
     */
    private void generateFlower() {
        float minx = level.initialPolygon.get(0).x;
        float maxx = level.initialPolygon.get(0).x;
        float miny = level.initialPolygon.get(0).y;
        float maxy = level.initialPolygon.get(0).y;
        for(Point point : level.initialPolygon){
            minx = Math.min(minx, point.x);
            maxx = Math.max(maxx, point.x);
            miny = Math.min(miny, point.y);
            maxy = Math.max(maxy, point.y);
        }
        float x, y;
        for(int i =0; i<100; i++){
            x = (float) (minx + Math.random()*(maxx- minx));
            y = (float) (miny + Math.random()*(maxy- miny));
            if(level.isInside(x, y, level.initialPolygon) && !level.isInside(x, y, level.currentPolygon)){
                Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
                BaseActor flower = new BaseActor();

                flowerViews.add(flower);
                // The list grows before the remainder is taken, so the first flower gets FLOWER2,
                // the second FLOWER3, the third FLOWER1, and so on.
                int lastFlower = flowerViews.size() % 3;


                flower.setTexture(skin.getRegion(lastFlower==0 ? AssetDescriptors.UISKIN_STYLE_FLOWER1 : lastFlower==1?AssetDescriptors.UISKIN_STYLE_FLOWER2 :AssetDescriptors.UISKIN_STYLE_FLOWER3));
                flower.setScale(0.001f);
                flower.setPosition(x, y, Align.center);
                flower.setColor(new Color(1, 1, 1, 0));


                // After 1 second the flower grows from 0.001 to 0.4 scale over 3 seconds, turning
                // 60 degrees, while its alpha reaches 0.5 in 0.2 seconds. It then turns 60 degrees
                // in every cycle of 3 to 4 seconds; the cycle length is drawn once when the action
                // is built.
                flower.addAction(Actions.sequence(
                        Actions.delay(1),
                        Actions.parallel(
                                Actions.scaleTo(0.4f, 0.4f, 3),
                                Actions.rotateBy(60, 3),
                                Actions.color(new Color(1, 1, 1, 0.5f), 0.2f)
                        ),
                        Actions.forever(Actions.rotateBy(60,       (float) (3 + Math.random())))
                ));
                mapView.addActor(flower);
                // Only one flower is placed per call.
                return;
            }
        }
    }

    @Override
    protected InputProcessor getInputProcessor() {
        if(inputProcessor==null)inputProcessor = new InputAdapter(){
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // A swipe can start only while the level is in progress, no swipe is held, and
                // there is either no active cut or the last cut failed; a failed cut is cleared
                // here so a new one can be drawn.
                if(level.state == Level.State.PROGRESS && swipeStart==null && (level.cut1==null || level.cutFailure)){
                    if(level.cutFailure) {
                        level.cut1 = null;
                        level.cut2 = null;

                        Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);
                        cutActor.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_CUT));
                    }
                    // Clearing actions stops any failure fade still running, and the opacity goes
                    // back to full for the next cut.
                    cutActor.clearActions();
                    cutActor.setOpacity(1);
                    cutActor.setVisible(false);
                    Vector2 screenCoordinates = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                    // Converting through gameMapStage maps the touch through the zoomed camera, so
                    // points match polygon coordinates.
                    Vector2 stageCoordinates = gameMapStage.screenToStageCoordinates(screenCoordinates);
                    swipeStart = new Point(stageCoordinates.x, stageCoordinates.y);
                    // Drags made while no swipe was in progress may have left an end behind.
                    swipeEnd = null;
                    swipeStartTime = System.currentTimeMillis();
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // A tap with no drag leaves no swipe end, so its start is dropped here.
                if(swipeEnd==null) swipeStart = null;
                // The result of cut() tells whether the touch up was consumed.
                return cut();
            }
            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                Vector2 screenCoordinates = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                Vector2 stageCoordinates = gameMapStage.screenToStageCoordinates(screenCoordinates);
                // The swoosh sound plays only on the first drag event of a swipe, because swipeEnd
                // is reset when a swipe starts and in cut().
                if(swipeEnd==null){
                    SoundManager.instance().playVshuh();
                }
                // The end point is recorded even when no swipe started, which is why touchDown
                // clears it.
                swipeEnd = new Point(stageCoordinates.x, stageCoordinates.y);
                if(swipeStart!=null){
                    // The preview uses the same left-origin stretch and rotation as the cut line
                    // in render.
                    swipeActor.setPosition(swipeStart.x, swipeStart.y - swipeActor.getHeight()/2);
                    swipeActor.setOrigin(Align.left);
                    float dx = swipeEnd.x - swipeStart.x;
                    float dy = swipeEnd.y - swipeStart.y;
                    float length = (float) Math.sqrt(dx * dx + dy * dy);
                    swipeActor.setScaleX(length / swipeActor.getWidth());

                    double atan2 = Math.atan2(dy, dx);
                    double rotateAngle = atan2 < 0.0 ? Math.abs(atan2) : 2 * Math.PI - atan2;
                    swipeActor.setRotation((float) Math.toDegrees(-rotateAngle));
                    swipeActor.setVisible(true);
                    return true;
                }
                return false;
            }
        };
        return inputProcessor;
    }

    /**
     * Swipe state is cleared before the length check, so a swipe that is too short is dropped, not
     * kept. The minimum length scales with the zoom, so it stays the same on screen. A swipe from
     * (0,0) to (60,80) is 100 long: it is rejected at zoom 1, where it is not above 100, and
     * accepted at zoom 0.5. The method returns true only when the cut reaches level.cut.
     */
    private boolean cut() {
        if(level.state == Level.State.PROGRESS && swipeStart !=null && swipeEnd!=null){
            Point cut1 = swipeStart;Point cut2 = swipeEnd;

            swipeStart = null;
            swipeEnd = null;
            swipeActor.setVisible(false);

            if(Math.sqrt((cut2.x - cut1.x)*(cut2.x - cut1.x)
                    + (cut2.y - cut1.y)*(cut2.y - cut1.y)) > 100*scaleCurrentZoom){
                level.cut(cut1, cut2);
                return true;
            }
        }
        return false;
    }

    private void guideSchedule() {
        if(PersistanceManager.instance().isTutorialDone())return;
        // This guard keeps a second show from scheduling a duplicate repeating task.
        if(guideTimerTask != null)return;

        // The guide first runs after 1 second and then repeats every 4 seconds until cancelled in
        // render or dispose.
        guideTimerTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                guide();
            }
        }, 1, 4);

    }

    /**
     * Each run builds a fresh finger and swipe image, and both remove themselves when their
     * actions end. The finger fades in while moving from (0,0) to (520,1380) in 1 second, then
     * moves to (920,1580). Over that second move, the swipe image starts near the arrival point
     * and stretches along the same 400 by 200 vector.
     */
    private void guide() {
        Skin skin = assetManager.get(AssetDescriptors.UI_SKIN);

        final BaseActor finger = new BaseActor();
        finger.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_GUIDE_FINGER));
        mapView.addActor(finger);

        final BaseActor tutorialImage = new BaseActor();
        tutorialImage.setTexture(skin.getRegion(AssetDescriptors.UISKIN_STYLE_SWIPE));
        tutorialImage.setVisible(false);
        tutorialImage.setScaleX(0);
        tutorialImage.setOrigin(Align.left);
        mapView.addActor(tutorialImage);
        tutorialImage.toFront();
        tutorialImage.setPosition(520 + finger.getWidth()/2, 1380 + finger.getHeight()/2, Align.left);
        float dx = 400;
        float dy = 200;
        // The length is sqrt(400² + 200²) ≈ 447, and atan2(200, 400) ≈ 26.6 degrees gives the
        // slope.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float scaleXvalue = length / tutorialImage.getWidth();
        double atan2 = Math.atan2(dy, dx);
        double rotateAngle = atan2 < 0.0 ? Math.abs(atan2) : 2 * Math.PI - atan2;
        tutorialImage.setRotation((float) Math.toDegrees(-rotateAngle));

        tutorialImage.addAction(Actions.sequence(
                Actions.delay(1),
                Actions.visible(true),
                Actions.scaleTo(scaleXvalue, 1f, 1, Interpolation.circle),
                Actions.removeActor()
        ));


        finger.toFront();
        finger.setPosition(0, 0);
        finger.setColor(1, 1, 1, 0);
        finger.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.alpha(1, 1, Interpolation.circle),
                        Actions.moveTo(520, 1380, 1, Interpolation.circle)
                ),
                Actions.moveTo(920, 1380+200, 1, Interpolation.circle),
                Actions.removeActor()
        ));
        // Tapping the finger removes it early; the swipe image still plays out.
        finger.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                finger.remove();
                return true;
            }
        });
    }
}
