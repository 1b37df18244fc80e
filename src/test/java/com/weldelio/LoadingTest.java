/*
 * Checks that starting the test host loads the mod in full: the mod's entity types, blocks, items,
 * effects, two further built-in registries and event subscribers are all present. It also checks
 * that each living entity type has default attributes and each entity type has a renderer, and
 * that config files are written and saved. ours() gathers the mod's entity types for both entity
 * tests. The config test changes a shared common-config value and restores it in a finally block,
 * because every test runs against the same host.
 */
package com.weldelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J1: the host constructs the mod and every registry, subscriber, attribute set and renderer is in place. */
class LoadingTest {

    /**
     * Keeps only the entity-type keys in the echo_of_nothingness namespace, then maps each key
     * back to its registered type.
     */
    private static List<EntityType<?>> ours() {
        return ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(k -> k.m_135827_().equals("echo_of_nothingness"))
                .map(ForgeRegistries.ENTITY_TYPES::getValue).collect(Collectors.toList());
    }

    /**
     * Finds a registry through the root registry by the location of the given key, so registries
     * that ForgeRegistries does not wrap can be read too.
     */
    private static net.minecraft.core.Registry<?> registry(net.minecraft.resources.ResourceKey<?> key) {
        return BuiltInRegistries.REGISTRY.getValue(key.m_135782_());
    }

    @Test
    void everyRegistryAndSubscriberIsFilled() {
        // Reading the static field initialises Host, and that builds the mod before any registry
        // is counted.
        Host.MAIN.getClass();
        // The count is exact, so adding or removing an entity type means changing this number.
        assertEquals(66, ours().size());
        for (var reg : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS))
            assertTrue(reg.getKeys().stream().anyMatch(k -> k.m_135827_().equals("echo_of_nothingness")), reg.key().toString());
        assertTrue(registry(Registries.f_256762_).containsKey(new net.minecraft.resources.ResourceLocation("echo_of_nothingness", "ricochet")));
        // The count is exact: the mod must have precisely three entries in this registry.
        assertEquals(3, registry(Registries.f_279569_).getKeys().stream().filter(k -> k.m_135827_().equals("echo_of_nothingness")).count());
        assertTrue(Host.MAIN.subscribers.size() > 50, "subscribers: " + Host.MAIN.subscribers.size());
    }

    @Test
    void everyLivingTypeHasAttributesAndEveryTypeARenderer() {
        for (EntityType<?> t : ours()) {
            // A type declared as EntityType<?> does not show whether it is living, so one instance
            // of each type is built in a level the server supplies and then checked.
            var e = t.m_20615_(Host.MAIN.server.m_129783_());
            if (e instanceof LivingEntity) assertTrue(DefaultAttributes.SUPPLIERS.containsKey(t), "no attributes: " + t);
            assertNotNull(net.minecraftforge.client.ForgeHooksClient.ENTITY_RENDERERS.get(t), "no renderer: " + ForgeRegistries.ENTITY_TYPES.getKey(t));
        }
    }

    @Test
    void configsAreWrittenAndASetValueIsSaved() throws java.io.IOException {
        java.nio.file.Path dir = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get();
        // The client file is read straight from disk, so this passes only if loading wrote it with
        // its default value.
        assertTrue(java.nio.file.Files.readString(dir.resolve("echo_of_nothingness-client.toml")).contains("infectedSky = true"));
        assertTrue(com.weldelio.config.EonTestConfig.enabled());
        // The value is set through the command path, and that path must save the common file at
        // once, because the file is read right after.
        Host.type("/eon_vution voidInfectionForce true");
        try {
            String common = java.nio.file.Files.readString(dir.resolve("echo_of_nothingness-common.toml"));
            // The second key must still read false after the save, so the rewrite keeps the rest
            // of the file as well as the changed line.
            assertTrue(common.contains("voidInfectionForce = true") && common.contains("curioKeepOnDeath = false"));
        } finally {
            // Restoring the value here keeps the other tests, which share this host, on the
            // default even when the assertion fails.
            Host.type("/eon_vution voidInfectionForce false");
        }
    }
}
