/*
 * Registers the factory that Flutter uses to build platform views of type "pg_unity_view"; the
 * static register forwards to one shared companion, which builds the factory from the registrar.
 */
package com.renbenix.pg_unity_view;

import io.flutter.plugin.common.PluginRegistry;

public final class PgUnityViewPlugin {
   public static final PgUnityViewPlugin.PluginCompanion companion = new PgUnityViewPlugin.PluginCompanion();

   public static final void register(PluginRegistry.Registrar registrar) {
      companion.register(registrar);
   }

   public static final class PluginCompanion {
      private PluginCompanion() {
      }

      public final void register(PluginRegistry.Registrar registrar) {
         registrar.platformViewRegistry().registerViewFactory("pg_unity_view", new PgUnityViewFactory(registrar));
      }
   }
}
