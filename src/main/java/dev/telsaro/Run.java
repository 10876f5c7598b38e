/*
 * Runs one player's arena session as a tick-driven state machine. begin sets the player up. Then
 * each tick advances the clock, spawns waves and elites, runs combat and the helper systems, and
 * collects dropped XP gems, diamonds and chests. When time runs out, a Wither finale starts.
 * Level-ups, chests and pauses switch the state through setState, which freezes movement, combat
 * and hostile shots and remembers which state to return to. Diamond rewards are credited per
 * receipt, so each drop, chest, choice or milestone pays once within a per-run loot cap. finish
 * and close save records, remove spawned entities and chest blocks, and close restores the
 * player's snapshot.
 */
package dev.telsaro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Holds all mutable state of a run; the helper systems built in the constructor and the Menus and
 * RunNetwork calls are handed this instance.
 */
public final class Run {
    /**
     * Only RUNNING and FINALE advance the clock, run combat and allow movement; every other state
     * pins the player at pausePosition.
     */
    public enum State { RUNNING, LEVEL_UP, CHEST, PAUSED, FINALE, WON, LOST }
    /**
     * An XP orb tracked by the run. position is its logical location; collect pulls it toward the
     * player and copies it onto the visual entity. xp grows when nearby drops merge into it.
     */
    private static final class Gem {
        final RunExperienceOrb visual; Vec3 position; int xp;
        Gem(RunExperienceOrb visual, Vec3 position, int xp) { this.visual = visual; this.position = position; this.xp = xp; }
    }
    /**
     * A diamond pickup whose receipt is fixed when it drops, so a pickup whose save failed is
     * retried under the same receipt. amount grows when later drops merge into it.
     */
    private static final class Coin {
        final Display.ItemDisplay visual; Vec3 position; int amount; final String receipt;
        Coin(Display.ItemDisplay visual, Vec3 position, String receipt, int amount) { this.visual = visual; this.position = position; this.receipt = receipt; this.amount = amount; }
    }

    public final GameManager manager;
    public final ServerPlayer player;
    public final ServerLevel level;
    public final PlayerSnapshot snapshot;
    public final Build build;
    public final Combat combat;
    public final CombatFeedback feedback = new CombatFeedback(this);
    public final ArenaTerrain terrain = new ArenaTerrain();
    /**
     * Set by damagePlayer: hurtAngle is the bearing to the damage origin in degrees, and
     * hurtAmount is the health actually lost.
     */
    public float hurtAngle; public float hurtAmount;
    public final SupplySystem supplies;
    public final HostileShots hostileShots; public final StageBosses bosses; public final BellTrial bell = new BellTrial(this);
    /**
     * One reroll per run, consumed by reroll.
     */
    public int rerolls = 1;
    /**
     * At 2 every non-critical particle is sent; 1 and 0 thin them out in emitParticles.
     */
    public int effectDetail = 2;
    public final List<String> discoveries = new ArrayList<>();
    /**
     * Set once the game-over records are written, so a later close does not record kills and time
     * a second time.
     */
    private boolean recordsSaved;
    public final RunMetrics metrics = new RunMetrics();
    public final Random random;
    /**
     * Logged at start; the Random below is seeded from it.
     */
    public final long seed;
    public final UUID runId = UUID.randomUUID();
    /**
     * wallet starts at the profile's saved diamonds and rises only for saved awards; after debug
     * use, awards go to testDiamonds instead.
     */
    public long wallet; public int diamondsEarned; public int testDiamonds;
    /**
     * lootDiamonds counts credited non-milestone diamonds against lootDiamondLimit; finish fills
     * bossTicks and bossDamage from the finale.
     */
    public int bossTicks; public int lootDiamonds; public double bossDamage;
    /**
     * Makes the first elite chest guaranteed; see eliteChest.
     */
    public boolean debugUsed; public boolean wavesSurvived; private boolean firstEliteChest; public String lastDamageSource = "None";
    public final Map<String,Integer> diamondSources = new LinkedHashMap<>();
    /**
     * Receipts already paid, including ones capped to zero, so repeated calls become no-ops.
     */
    private final Set<String> credited = new HashSet<>();
    private int receiptSequence;
    /**
     * choiceReceipt is reissued for each level-up screen and chestReceipt for each opened chest.
     */
    private String choiceReceipt, chestReceipt; public Content.Weapon chestEvolution;
    public List<String> chestDescription = List.of();
    /**
     * Filled by prepareChest for the chest menu. chestGranted stops the gifts being applied twice
     * when continueChest retries after a failed save.
     */
    public List<Build.Upgrade> chestGifts = List.of(); public Build chestBefore; public boolean chestGranted; public int chestCurrency; public int chestHealing;
    /**
     * Builds an id from the run UUID and a counter, e.g. "<uuid>:3" for the third receipt. The
     * counter keeps ids unique within a run, and the random UUID separates runs.
     */
    private String receipt() { return runId + ":" + ++receiptSequence; }
    public void markDebug() { debugUsed = true; }
    /**
     * Example: limit 50 with 42 collected gives 8; never below 0.
     */
    public int lootRemaining() { return Math.max(0, manager.config.lootDiamondLimit - lootDiamonds); }
    /**
     * Subtracts diamonds already lying on the ground, so picking up every coin cannot exceed the
     * cap. Example: 8 remaining and coins worth 5 leaves 3.
     */
    public int unreservedLoot() { return Math.max(0,lootRemaining()-coins.stream().mapToInt(c->c.amount).sum());}
    /**
     * The first call always yields an elite chest; later calls do so with 30% chance.
     */
    public boolean eliteChest() { if(!firstEliteChest){ firstEliteChest=true; return true;} return random.nextDouble()<.30;}
    // Each receipt is credited at most once, so a failed save can be retried without paying twice.
    public boolean awardDiamonds(String receipt,int amount,String source) {
        // Already-credited receipts and non-positive amounts report success, so callers go on as
        // if paid.
        if(credited.contains(receipt)||amount<=0) return true;
        // The milestone is capped by clearDiamonds instead of the loot limit and is not added to
        // lootDiamonds.
        boolean milestone = source.equals("Waves survived");
        amount=Math.min(amount,milestone?manager.config.clearDiamonds:lootRemaining());
        // Once the cap is reached, the receipt is marked spent and success returned, so pickups
        // still vanish.
        if(amount==0){credited.add(receipt); return true;}
        // After debug use, awards go only to testDiamonds and the in-memory test profile, never to
        // the profile store.
        if(debugUsed){testDiamonds+=amount; var test=manager.testProfiles.get(player.getUUID()); if(test!=null) test.diamonds+=amount;}
        else {
            // On a write error this returns false before the receipt is marked credited; callers
            // keep the coin, chest or choice open so it can be retried.
            try { manager.profiles.credit(player.getUUID(), receipt,amount); }
            catch(IOException e) { Telsaro.LOGGER.error("Reward {} could not be saved; retaining it for retry",receipt,e); player.sendSystemMessage(Component.literal("Could not save diamonds. Reward kept for retry; check free disk space.")); return false; }
            // The wallet is updated only after the write succeeded.
            wallet+=amount; diamondsEarned+=amount;
        }
        // diamondSources keeps one total per source label in first-seen order.
        credited.add(receipt); diamondSources.merge(source,amount,Integer::sum); if(!milestone) lootDiamonds+=amount;
        Telsaro.LOGGER.info("Run {} {}: +{} diamonds, test={}",runId,source,amount,debugUsed); return true;
    }
    public State state = State.RUNNING;
    public int ticks; public boolean debugEnabled, debugGod; public WitherFinale finale;
    private State pausedFrom = State.RUNNING, rewardReturnState = State.RUNNING;
    public List<Build.Upgrade> choices = List.of();
    private final List<Gem> gems = new ArrayList<>();
    private final List<Coin> coins = new ArrayList<>(); private final List<BlockPos> chests = new ArrayList<>();
    private final ServerBossEvent timerBar = bar("Wither Survivors", BossEvent.BossBarColor.PURPLE),
        healthBar=bar("Health",BossEvent.BossBarColor.RED), xpBar=bar("XP",BossEvent.BossBarColor.GREEN);
    private int nextSpawn=30,nextElite,hudTicks,lastSpiderMinute=-1; private Vec3 pausePosition; private boolean inventoryPause;
    private int invulnerableUntil, nextBounce; public int hurtSerial;

    /**
     * Seeds the Build from the hero and permanent ranks and the wallet from saved diamonds. Mixing
     * the arena seed with nanoTime gives each run a different sequence. The first elite is due
     * eliteIntervalSeconds*20 ticks in.
     */
    public Run(GameManager manager, ServerPlayer player, ServerLevel level, Content.Hero hero, PlayerSnapshot snapshot, ProfileStore.Profile profile) {
        this.manager=manager; this.player=player; this.level=level; this.snapshot=snapshot; build=new Build(hero,profile.ranks); combat=new Combat(this); wallet=profile.diamonds; supplies=new SupplySystem(this); hostileShots=new HostileShots(this); bosses=new StageBosses(this);
        seed=manager.config.arenaSeed^System.nanoTime(); random=new Random(seed);
        Telsaro.LOGGER.info("Run {} seed {} character {} permanent {}",runId,seed,hero,build.permanent); nextElite=manager.config.eliteIntervalSeconds*20;
    }
    /**
     * Each bar gets its own random UUID.
     */
    private static ServerBossEvent bar(String title, BossEvent.BossBarColor color){return new ServerBossEvent(UUID.randomUUID(),Component.literal(title),color,BossEvent.BossBarOverlay.PROGRESS);}

    public void begin() {
        player.closeContainer(); player.stopRiding(); RunInventory.initialize(this);
        // Vanilla invulnerability is switched on because damage is tracked through damagePlayer
        // and build.health, not the vanilla health value.
        player.setGameMode(GameType.ADVENTURE); player.getAbilities().invulnerable=true; player.getAbilities().flying=false;player.getAbilities().mayfly=false; player.onUpdateAbilities();
        player.teleportTo(level,.5,Arena.Y,.5,Set.of(),0,25,true);
        // Vanilla boss bars are shown only when RunNetwork.supported is false, matching
        // updateHud's fallback.
        player.resetFallDistance(); if(!RunNetwork.supported(this)){timerBar.addPlayer(player);healthBar.addPlayer(player);xpBar.addPlayer(player);}
        ArenaMovement.apply(player); supplies.start(); bell.place(); applyStats(); updateHud(); title("Wither Survivors", build.hero.title+" • survive until the last toll");
        player.sendSystemMessage(Component.literal("Auto attacks • G: build / pause • E: inventory"));
    }

    public void tick() {
        hudTicks++;
        // Leaving the arena level ends the run through the manager.
        if(player.level()!=level){ manager.leave(player); return; }
        containPlayer();
        // Metrics sample only the live states.
        if(state==State.RUNNING||state==State.FINALE) metrics.tick(build,combat.enemies.size());
        // In the finale the clock keeps counting but nothing spawns. Health is checked after each
        // step that can deal damage, so a death ends the run before later systems act. The run is
        // won once the finale enemy is dead.
        if(state==State.FINALE){
            ticks++;supplies.tick();hostileShots.tick();if(build.health<=0){finish(false);return;}
            combat.tick(); if(!finale.enemy.alive()){finish(true);return;} finale.tick(); if(build.health<=0){finish(false);return;}
            // Regeneration applies once per second (every 20 ticks).
            if(ticks%20==0)build.heal(build.regen());collect();if(build.pendingLevels>0&&state==State.FINALE)openLevelUp();
            // Vanilla health mirrors build health proportionally with a floor of 1, so the vanilla
            // player never dies; hunger is held full.
            if(hudTicks%5==0)updateHud(); player.getFoodData().setFoodLevel(20); player.getFoodData().setSaturation(5); player.setHealth((float)Math.max(1,player.getMaxHealth()*build.health/build.maxHealth())); return;
        }
        // Paused, level-up, chest and result states only refresh the HUD once per second.
        if(state!=State.RUNNING){ if(hudTicks%20==0)updateHud(); return; }
        // Reaching durationSeconds*20 starts the finale; while its milestone save keeps failing,
        // this runs again each tick.
        ticks++; if(ticks>=manager.config.durationSeconds*20){beginFinale();return;}
        // The ordinary cap is the density limit, but no more than maxEnemies minus the elite cap
        // minus 1. An active bell trial lowers it by 24. An active stage boss cuts the batch to
        // 60%, rounded up, e.g. 5 becomes 3.
        if(ticks>=nextSpawn){nextSpawn=ticks+manager.config.spawnInterval(ticks);int ordinaryLimit=Math.min(manager.config.density(ticks),manager.config.maxEnemies-manager.config.eliteCap(ticks)-1); if(bell.active) ordinaryLimit=Math.max(0,ordinaryLimit-24); int batch=manager.config.spawnBatch(ticks); if(bosses.active!=null) batch=(int)Math.ceil(batch*.60); for(int i=0;i<batch&&combat.enemies.size()<ordinaryLimit;i++) combat.spawn(false);}
        // Once per minute, 240 ticks into it, a spider group of 2+minute spawns, capped at 8; e.g.
        // minute 3 gives 5.
        int minute=ticks/1200; if(minute>0&&minute!=lastSpiderMinute&&ticks%1200>=240){lastSpiderMinute=minute; combat.spawnSpiders(Math.min(8,2+minute));}
        // While a stage boss is active, and once at tick 2400, the elite timer is pushed a full
        // interval ahead.
        if(bosses.active!=null||ticks==2400) nextElite=ticks+manager.config.eliteIntervalTicks(ticks);
        // Elites fill up to the cap minus living elites, at most eliteBatch per wave. The next
        // wave is clamped so one is due by tick 4800 and by 7200. The announcement plays only if
        // at least one spawned.
        if(ticks>=nextElite){int max=manager.config.eliteCap(ticks)-(int)combat.enemies.stream().filter(e->e.elite&&e.alive()).count(),spawned=0;for(int i=0;i<Math.min(max,manager.config.eliteBatch(ticks))&&combat.enemies.size()<manager.config.maxEnemies;i++) if(combat.spawn(true)!=null) spawned++;nextElite=ticks+manager.config.eliteIntervalTicks(ticks);if(ticks<4800)nextElite=Math.min(nextElite,4800);else if(ticks<7200)nextElite=Math.min(nextElite,7200);if(spawned>0){title(spawned==1?"An elite approaches":"Elites approach","Defeat them for chests and diamonds");sound(SoundEvents.BELL_BLOCK,.35f,.7f);}}
        // Fires only on the exact tick 10 seconds before the end.
        if(ticks==(manager.config.durationSeconds-10)*20) title("The last wave","The Wither arrives in 10 seconds");
        // Each system that can hurt the player is followed by a death check, so the run stops
        // before the next one acts.
        supplies.tick();hostileShots.tick();if(build.health<=0){finish(false);return;}bosses.tick();if(build.health<=0){finish(false);return;}combat.tick();if(build.health<=0){finish(false);return;}bell.tick();if(ticks%20==0)build.heal(build.regen());
        // collect may have opened a chest, so a level-up opens only if the state is still RUNNING.
        collect();if(build.pendingLevels>0&&state==State.RUNNING)openLevelUp();if(hudTicks%5==0)updateHud();
        player.getFoodData().setFoodLevel(20); player.getFoodData().setSaturation(5); player.setHealth((float)Math.max(1,player.getMaxHealth()*build.health/build.maxHealth()));
    }
    // Bounces the player off slime blocks, pins them in place while paused, and keeps them inside the arena.
    private void containPlayer(){player.resetFallDistance();if((state==State.RUNNING||state==State.FINALE)&&ticks>=nextBounce&&player.onGround()&&!player.isShiftKeyDown()&&level.getBlockState(player.blockPosition().below()).is(Blocks.SLIME_BLOCK)){nextBounce=ticks+20;var v=player.getDeltaMovement();player.setDeltaMovement(v.x,.95,v.z);player.connection.send(new ClientboundSetEntityMotionPacket(player));sound(SoundEvents.SLIME_JUMP,.35f,.85f);}if(state!=State.RUNNING&&state!=State.FINALE&&pausePosition!=null){if(player.position().distanceToSqr(pausePosition)>.04)player.teleportTo(level,pausePosition.x,pausePosition.y,pausePosition.z,Set.of(),player.getYRot(),player.getXRot(),true);return;}
        // Outside ±47.5 horizontally or Y 59–87, the player is put back clamped to
        // ArenaTerrain.EDGE at terrain height.
        if(Math.abs(player.getX())>47.5||Math.abs(player.getZ())>47.5||player.getY()<59||player.getY()>87){player.teleportTo(level,Math.clamp(player.getX(),-ArenaTerrain.EDGE,ArenaTerrain.EDGE),ArenaTerrain.height(player.getX(),player.getZ()),Math.clamp(player.getZ(),-ArenaTerrain.EDGE,ArenaTerrain.EDGE),Set.of(),player.getYRot(),player.getXRot(),true);player.resetFallDistance();}}

    /**
     * Speed is zero in frozen states; otherwise the base 0.1 is scaled by build.speed().
     */
    public void applyStats(){player.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue((state!=State.RUNNING&&state!=State.FINALE)?0.0:0.1*build.speed()); RunInventory.refresh(this);}
    /**
     * Keeps combat, hostile shots, the pin position and speed consistent with the new state. The
     * pin position is captured on entering a frozen state and cleared on returning to a live one.
     */
    private void setState(State next){state=next;combat.setPaused(state!=State.RUNNING&&state!=State.FINALE);hostileShots.pause(state!=State.RUNNING&&state!=State.FINALE);pausePosition=state==State.RUNNING||state==State.FINALE?null:player.position();applyStats();}
    /**
     * From a live state this stores pausedFrom and pauses; in any other state it reopens that
     * state's screen.
     */
    public void openMenu(){inventoryPause=false;switch(state){case RUNNING,FINALE->{pausedFrom=state;setState(State.PAUSED);Menus.pause(this);}case LEVEL_UP->Menus.upgrades(this);case CHEST->Menus.chest(this);case PAUSED->Menus.pause(this);case WON,LOST->Menus.result(this,state==State.WON);}}
    public void resume(){if(state!=State.PAUSED)return;inventoryPause=false;player.closeContainer();setState(pausedFrom);}
    /**
     * inventoryPause marks a pause the inventory started, so closing the inventory does not end a
     * pause opened through the menu.
     */
    public void inventoryOpened(){if(state!=State.RUNNING&&state!=State.FINALE)return;pausedFrom=state;inventoryPause=true;setState(State.PAUSED);updateHud();}
    public void inventoryClosed(){if(!inventoryPause||state!=State.PAUSED)return;inventoryPause=false;setState(pausedFrom);updateHud();}
    /**
     * Returns false in frozen states and during the 14-tick invulnerability window. The window is
     * set before the relic block check, so blocked hits also grant it, and a revive extends it to
     * 60 ticks. The bearing uses atan2(-dx, dz), and lastDamageSource changes only when health
     * actually fell.
     */
    public boolean damagePlayer(String source,double amount,Vec3 origin){if(state!=State.RUNNING&&state!=State.FINALE||ticks<invulnerableUntil)return false;invulnerableUntil=ticks+14;if(!debugGod&&combat.relics.block()){RunNetwork.fields(this);return false;}double before=build.health;if(!debugGod)build.hurt(amount);double taken=before-build.health;if(combat.relics.revive())invulnerableUntil=ticks+60;if(before>build.health)lastDamageSource=source;metrics.hurt(source,taken);hurtSerial++;hurtAngle=(float)Math.toDegrees(Math.atan2(-(origin.x-player.getX()),origin.z-player.getZ()));hurtAmount=(float)taken;player.indicateDamage(origin.x-player.getX(),origin.z-player.getZ());sound(SoundEvents.PLAYER_HURT,.4f,1f);RunNetwork.send(this);return true;}

    /**
     * rewardReturnState is recorded only from a live state, so chained level-ups return to the
     * original state. The logged level is level - pending + 1; e.g. level 7 with 2 pending logs 6.
     * One receipt covers the whole screen, including rerolls.
     */
    private void openLevelUp(){if(state==State.RUNNING||state==State.FINALE)rewardReturnState=state; setState(State.LEVEL_UP); rollChoices(); choiceReceipt=receipt(); Telsaro.LOGGER.info("Run {} level {} offers {}",runId,build.level-build.pendingLevels+1,choices); sound(SoundEvents.PLAYER_LEVELUP,.7f,1.15f); Menus.upgrades(this);}
    /**
     * Once the loot cap is used up, diamond options become BOOST upgrades.
     */
    private void rollChoices(){choices=build.rollUpgrades(random,manager.config.ownedWeaponWeight,manager.config.newWeaponWeight,manager.config.statWeight); if(lootRemaining()==0)choices=choices.stream().map(u->u.kind()==Build.Kind.DIAMONDS?new Build.Upgrade(Build.Kind.BOOST,0):u).toList();}
    public void reroll(){if(state!=State.LEVEL_UP||rerolls<=0)return;rerolls--;rollChoices();sound(SoundEvents.UI_BUTTON_CLICK.value(),.35f,.85f);Menus.upgrades(this);}
    /**
     * A diamond choice must be saved first; if the save fails or apply returns false, the screen
     * stays open and nothing is consumed. Remaining pending levels open the next screen at once.
     */
    public void choose(int index){if(state!=State.LEVEL_UP||index<0||index>=choices.size())return;if(choices.get(index).kind()==Build.Kind.DIAMONDS&&!awardDiamonds(choiceReceipt,manager.config.upgradeDiamonds,"Level rewards"))return;if(!choices.get(index).apply(build))return;if(choices.get(index).kind()==Build.Kind.BOOST)supplies.grant(SupplySystem.Reward.HASTE); Telsaro.LOGGER.info("Run {} picked {}",runId,choices.get(index)); build.pendingLevels--; choices=List.of(); player.closeContainer(); if(build.pendingLevels>0)openLevelUp();else setState(rewardReturnState); updateHud();}

    /**
     * Merges into the nearest gem within about 1.22 blocks (squared distance 1.5), or into the
     * nearest gem at all once 220 exist.
     */
    public void dropXp(Vec3 pos,int xp){
        if(xp<=0)return;Gem nearest=null;double best=Double.MAX_VALUE;for(Gem g:gems){double d=g.position.distanceToSqr(pos);if(d<best){best=d;nearest=g;}}
        if(nearest!=null&&(best<1.5||gems.size()>=220)){nearest.xp+=xp;nearest.visual.setValue(nearest.xp);return;}
        Vec3 p=Arena.surface(pos.x,pos.z,.35); RunExperienceOrb visual=new RunExperienceOrb(level,p,xp); visual.setPos(p); level.addFreshEntity(visual); gems.add(new Gem(visual,p,xp));
    }
    /**
     * If the block is already a chest, steps one block along X until a free spot is found.
     */
    public void dropChest(Vec3 pos){BlockPos at=BlockPos.containing(Arena.ground(pos));while(chests.contains(at))at=BlockPos.containing(Arena.surface(at.getX()+1,at.getZ(),0));level.setBlock(at,Blocks.CHEST.defaultBlockState(),3);chests.add(at);sound(SoundEvents.CHEST_OPEN,.8f,.8f);player.sendSystemMessage(Component.literal("A chest awaits! Walk within 2 blocks to open it."));}

    /**
     * Clamped to unreserved loot, then merged into a coin within squared distance 2; once 48 coins
     * exist, it merges into the first coin.
     */
    public void dropDiamond(Vec3 pos,int amount){amount=Math.min(amount,unreservedLoot());
        if(amount<=0)return;for(Coin c:coins)if(c.position.distanceToSqr(pos)<2||coins.size()>=48){c.amount+=amount;return;}Vec3 p=Arena.surface(pos.x,pos.z,.40);var visual=new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY,level);
        // The receipt is assigned now, so the amount later merged into this coin is paid under it.
        visual.setItemStack(new ItemStack(Items.DIAMOND));visual.setPos(p);visual.setBillboardConstraints(Display.BillboardConstraints.CENTER);visual.addTag(Arena.ENTITY_TAG);visual.setNoGravity(true);level.addFreshEntity(visual);coins.add(new Coin(visual,p,receipt(),amount));
    }
    /**
     * Gems and coins in magnet range with line of sight move toward a point 0.35 above the feet
     * (0.45 and 0.40 per tick) and are taken within 1 block. A coin whose save fails stays for
     * retry on the next tick; if the cap was already used up, its pickup grants haste instead.
     * Chests are skipped while levels are pending. One chest opens per tick, within 2 blocks and
     * in sight, and is granted immediately.
     */
    private void collect(){Vec3 c=player.position().add(0,.35,0);boolean picked=false;for(var it=gems.iterator();it.hasNext();){var g=it.next();double d=g.position.distanceToSqr(c);if(d<=build.magnet()*build.magnet()&&Arena.visible(g.position,c)){if(d<1){int before=build.level;build.gainXp(g.xp);metrics.levelUp(build.level-before);g.visual.discard();it.remove();picked=true;}else{g.position=g.position.add(c.subtract(g.position).normalize().scale(.45));g.visual.setPos(g.position);}}}if(picked)sound(SoundEvents.EXPERIENCE_ORB_PICKUP,.25f,1.3f);for(var it=coins.iterator();it.hasNext();){var m=it.next();double d=m.position.distanceToSqr(c);if(d>build.magnet()*build.magnet()||!Arena.visible(m.position,c))continue;if(d<1){boolean nothingLeft=lootRemaining()==0;if(awardDiamonds(m.receipt,m.amount,"Rare drops")){if(nothingLeft)supplies.grant(SupplySystem.Reward.HASTE);m.visual.discard();it.remove();sound(SoundEvents.AMETHYST_BLOCK_CHIME,.2f,1.3f);}}else{m.position=m.position.add(c.subtract(m.position).normalize().scale(.40));m.visual.setPos(m.position);}}if(build.pendingLevels>0)return;for(var it=chests.iterator();it.hasNext();){var at=it.next();if(ticks%10==0)particles(ParticleTypes.END_ROD,Vec3.atCenterOf(at).add(0,1,0),2,.3);if(Vec3.atCenterOf(at).distanceToSqr(player.position().add(0,.5,0))<4&&Arena.visible(player.position().add(0,.5,0),Vec3.atCenterOf(at))){level.setBlock(at,Blocks.AIR.defaultBlockState(),3);it.remove();rewardReturnState=state;setState(State.CHEST);prepareChest();grantChest();Menus.chest(this);break;}}}
    /**
     * An available evolution is chosen at random with 20 healing; otherwise one gift is rolled
     * with 25 healing. A diamond gift becomes BOOST if chest diamonds already use all remaining
     * loot, and its extra is capped. Example: chestDiamonds 3, upgradeDiamonds 5, 6 remaining
     * gives 3 + min(5, 3) = 6.
     */
    private void prepareChest(){chestReceipt=receipt();chestGranted=false;chestEvolution=null;chestBefore=build.copy();chestCurrency=Math.min(manager.config.chestDiamonds,lootRemaining());List<Content.Weapon> evolutions=build.evolutions();List<String> description=new ArrayList<>();List<Build.Upgrade> gifts=new ArrayList<>();if(!evolutions.isEmpty()){chestEvolution=evolutions.get(random.nextInt(evolutions.size()));chestHealing=20;description.add(chestEvolution.evolution);description.add(chestEvolution.evolvedDescription);}else{chestHealing=25;var gift=build.rollGift(random,manager.config.ownedWeaponWeight,manager.config.statWeight);if(gift.kind()==Build.Kind.DIAMONDS&&chestCurrency>=lootRemaining())gift=new Build.Upgrade(Build.Kind.BOOST,0);description.add(gift.kind()==Build.Kind.DIAMONDS?"+"+manager.config.upgradeDiamonds+" diamonds":gift.title(build));if(gift.kind()==Build.Kind.DIAMONDS)chestCurrency+=Math.min(manager.config.upgradeDiamonds,lootRemaining()-chestCurrency);gifts.add(gift);}description.add("+"+chestHealing+" HP");description.add("Diamonds awarded: "+chestCurrency+(debugUsed?" (test)":" (saved)"));chestGifts=List.copyOf(gifts);chestDescription=List.copyOf(description);Telsaro.LOGGER.info("Run {} chest {}",runId,chestDescription);} 
    /**
     * Idempotent through chestGranted. Diamonds are saved first, so a failed save leaves the
     * evolution, gifts and healing unapplied.
     */
    private boolean grantChest(){if(chestGranted)return true;if(!awardDiamonds(chestReceipt,chestCurrency,"Chests"))return false;if(chestEvolution!=null){build.evolve(chestEvolution);saveDiscoveries(false);}else for(var gift:chestGifts){gift.apply(build);if(gift.kind()==Build.Kind.BOOST)supplies.grant(SupplySystem.Reward.HASTE);}build.heal(chestHealing);chestGranted=true;applyStats();sound(chestEvolution!=null?SoundEvents.UI_TOAST_CHALLENGE_COMPLETE:SoundEvents.PLAYER_LEVELUP,.45f,1.1f);return true;}
    /**
     * Retries the grant before leaving, so the menu stays open until the diamonds are saved.
     */
    public void continueChest(){if(state!=State.CHEST||!grantChest())return;player.closeContainer();setState(rewardReturnState);updateHud();if(build.pendingLevels>0)openLevelUp();}

    /**
     * Only the first call has effect. bossDamage is WitherFinale.HEALTH minus the finale enemy's
     * remaining health, with that health floored at 0.
     */
    public void finish(boolean won){if(state==State.WON||state==State.LOST)return;setState(won?State.WON:State.LOST);if(finale!=null){bossTicks=finale.age;bossDamage=WitherFinale.HEALTH-Math.max(0,finale.enemy.health);}saveDiscoveries(true);clearWorld();player.setHealth(Math.max(1,player.getHealth()));title(won?"WITHER DEFEATED":wavesSurvived?"WAVES SURVIVED":"DEFEATED",won?"Victory":"Diamonds saved • try a new build");sound(won?SoundEvents.UI_TOAST_CHALLENGE_COMPLETE:SoundEvents.PLAYER_DEATH,.8f,1f);Menus.result(this,won);updateHud();}

    /**
     * Network HUD data is always sent; the vanilla bars and overlay are only a fallback.
     */
    private void updateHud(){RunNetwork.send(this);if(RunNetwork.supported(this))return;
        // Bar progress is the elapsed share of the wave time, clamped to 0–1.
        String clock=finale!=null?"Boss "+time(finale.age/20):time(ticks/20); timerBar.setName(Component.literal((debugEnabled?"[DEBUG] ":"")+(state==State.WON?"VICTORY":state==State.LOST?"DEFEAT":finale!=null?"THE WITHER":"WITHER SURVIVORS")+"  "+clock+"  •  Kills: "+build.kills)); timerBar.setProgress(Math.clamp(ticks/(manager.config.durationSeconds*20f),0,1));
        healthBar.setName(Component.literal("Health "+(int)Math.ceil(build.health)+"/"+(int)build.maxHealth()+"   Armor "+(int)build.armor())); healthBar.setProgress((float)Math.clamp(build.health/build.maxHealth(),0,1));
        xpBar.setName(Component.literal("Level "+build.level+"   •   XP "+(int)build.experience+"/"+build.xpRequired())); xpBar.setProgress((float)Math.clamp(build.experience/build.xpRequired(),0,1));
        String objective=state==State.RUNNING?"E — equipment & counts  •  /dusk — pause":state==State.FINALE?"Dodge the skulls • defeat the Wither":"Combat paused • /dusk — open menu";player.sendOverlayMessage(Component.literal(objective));}
    /**
     * Evolved weapons show their evolution name; others show their level out of 5.
     */
    public String weaponName(Content.Weapon weapon){return build.evolved.contains(weapon)?"✦ "+weapon.evolution:weapon.title+" "+build.weapons.get(weapon)+"/5";}
    /**
     * Example: 125 seconds formats as "02:05".
     */
    public static String time(int seconds){return String.format(Locale.ROOT,"%02d:%02d",seconds/60,seconds%60);}

    /**
     * Skipped after debug use. Mid-run calls pass zero kills and time and leave recordsSaved
     * unset. Survival time is the live finale age, or bossTicks once finish has cleared the
     * finale. On a write error recordsSaved stays false, so close retries.
     */
    public void saveDiscoveries(boolean gameOver){if(debugUsed||(gameOver&&recordsSaved))return;try{int survived=finale==null?bossTicks:finale.age;var found=manager.profiles.record(player.getUUID(),build.evolved,wavesSurvived?build.hero:null,gameOver?build.kills:0,gameOver?survived:0);discoveries.addAll(found);for(String line:found)if(line.startsWith("New evolution"))player.sendSystemMessage(Component.literal(line));if(gameOver)recordsSaved=true;}catch(IOException e){Telsaro.LOGGER.error("Could not save collection for run {}",runId,e);player.sendSystemMessage(Component.literal("Could not save collection records. Retrying when you leave; check free disk space."));}}
    /**
     * Fade in 5 ticks, stay 45, fade out 15.
     */
    void title(String title,String subtitle){player.connection.send(new ClientboundSetTitlesAnimationPacket(5,45,15));player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle)));player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title)));}
    /**
     * Sent only to this player, at their position.
     */
    void sound(SoundEvent sound,float volume,float pitch){player.connection.send(new ClientboundSoundPacket(Holder.direct(sound),SoundSource.PLAYERS,player.getX(),player.getY(),player.getZ(),volume,pitch,random.nextLong()));}
    void particles(ParticleOptions particle,Vec3 pos,int count,double spread){emitParticles(particle,pos,count,spread,false);} void criticalParticles(ParticleOptions particle,Vec3 pos,int count,double spread){emitParticles(particle,pos,count,spread,true);}
    // Non-critical effects are thinned by the detail setting and keep part of the per-tick packet budget free for critical ones.
    private void emitParticles(ParticleOptions particle,Vec3 pos,int count,double spread,boolean critical){if(!critical&&effectDetail<2){if(ticks%(effectDetail==0?4:2)!=0)return;count=Math.max(1,count/(effectDetail==0?3:2));}int limit=critical?manager.config.particlePacketsPerTick:manager.config.particlePacketsPerTick-Math.min(8,manager.config.particlePacketsPerTick/4);if(metrics.particlePackets>=limit||pos.distanceToSqr(player.position())>1024)return;metrics.particlePackets++;level.sendParticles(particle,pos.x,pos.y,pos.z,count,spread,spread,spread,.015);}
    /**
     * Removes every gem and coin visual, turns remaining chest blocks to air and closes the
     * finale.
     */
    private void clearWorld(){bosses.clear();hostileShots.clear();supplies.clear();bell.clear();if(finale!=null){finale.close();finale=null;}combat.clear();gems.forEach(g->g.visual.discard());gems.clear();coins.forEach(c->c.visual.discard());coins.clear();chests.forEach(p->level.setBlock(p,Blocks.AIR.defaultBlockState(),3));chests.clear();}
    /**
     * The milestone is paid first; if saving fails, the finale does not start, and tick calls this
     * again. The clock is set to exactly the wave length. If a chest or level-up screen was open,
     * it is restored with FINALE as its return state.
     */
    public void beginFinale(){if(state==State.WON||state==State.LOST||finale!=null)return;if(!awardDiamonds(runId+":waves",manager.config.clearDiamonds,"Waves survived"))return;State previous=state;bosses.clear();hostileShots.clear();combat.clearOrdinaryEnemies();wavesSurvived=true;ticks=manager.config.durationSeconds*20;saveDiscoveries(false);bell.clear();player.closeContainer();setState(State.FINALE);finale=new WitherFinale(this);rewardReturnState=State.FINALE;if(previous==State.CHEST){setState(State.CHEST);Menus.chest(this);}else if(previous==State.LEVEL_UP){setState(State.LEVEL_UP);Menus.upgrades(this);}else if(build.pendingLevels>0)openLevelUp();updateHud();}
    /**
     * The elite timer moves to the next multiple of its interval; e.g. ticks 3000 with interval
     * 1200 gives 3600.
     */
    public void seekTime(int second){invulnerableUntil=0;combat.resetClocks();ticks=Math.clamp(second,0,manager.config.durationSeconds)*20;bosses.seek(ticks);nextSpawn=ticks+manager.config.spawnInterval(ticks);int interval=manager.config.eliteIntervalTicks(ticks);nextElite=(ticks/interval+1)*interval;updateHud();}
    public void debugRefresh(){applyStats();updateHud();}
    /**
     * The snapshot is restored only if this same player object is still online and connected.
     */
    public void close(){saveDiscoveries(true);clearWorld();timerBar.removeAllPlayers();healthBar.removeAllPlayers();xpBar.removeAllPlayers();if(manager.server.getPlayerList().getPlayer(player.getUUID())==player&&!player.hasDisconnected())snapshot.restore(player);}
}
