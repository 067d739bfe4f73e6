// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: an entity type with its category and factory,
// and the vanilla types the mod tests.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Many types here share one class (Monster, Animal or plain Mob) where the game has a class
     * for each, such as Zombie, Cow, Squid or IronGolem. Tests for those specific classes
     * therefore cannot match these entities, while tests for the shared classes can.
     */
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, MobCategory.MONSTER);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, MobCategory.MONSTER);
    public static final EntityType<Animal> COW = register("cow", Animal::new, MobCategory.CREATURE);
    public static final EntityType<Animal> PIG = register("pig", Animal::new, MobCategory.CREATURE);
    public static final EntityType<Animal> SHEEP = register("sheep", Animal::new, MobCategory.CREATURE);
    public static final EntityType<AmbientCreature> BAT = register("bat", AmbientCreature::new, MobCategory.AMBIENT);
    public static final EntityType<Mob> SQUID = register("squid", Mob::new, MobCategory.WATER_CREATURE);
    public static final EntityType<Mob> AXOLOTL = register("axolotl", Mob::new, MobCategory.AXOLOTLS);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, MobCategory.CREATURE);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, MobCategory.MISC);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

    private final EntityFactory<T> factory;
    private final MobCategory category;

    public EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, category));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** A new entity of this type in the level, not yet added to it; null if it cannot be made. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    /** Registers the vanilla entity types (class initialisation does it). */
    public static void bootstrap() {}

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
