#!/usr/bin/env bash
# Assembles an Eclipse IDE runtime from the pinned bundles (bundles.txt, from Maven Central) and
# installs the plug-in and the stubs bundle in it: assemble.sh OUT_DIR [EXTRA_BUNDLE...]
# OUT_DIR/plugins holds the bundles, OUT_DIR/configuration the config.ini, OUT_DIR/launcher.jar the launcher.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
out=$(mkdir -p "$1" && cd "$1" && pwd)
shift
case "$(uname -m)" in aarch64|arm64) arch=aarch64 ;; *) arch=x86_64 ;; esac
plugins="$out/plugins"

if [ ! -f "$plugins/.complete" ]; then
	rm -rf "$plugins" && mkdir -p "$plugins" "$out/fetch"
	{
		echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
		echo '<groupId>local</groupId><artifactId>eclipse-runtime</artifactId><version>1</version><dependencies>'
		grep -v '^\s*$' "$here/bundles.txt" | sed "s/\${swt.arch}/$arch/" | while IFS=: read -r group artifact version; do
			echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version>"
			echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
		done
		for tool in biz.aQute.bnd:biz.aQute.bnd:7.1.0 org.eclipse.platform:org.eclipse.equinox.launcher:1.6.900; do
			IFS=: read -r group artifact version <<< "$tool"
			echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version>"
			echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
		done
		echo '</dependencies></project>'
	} > "$out/fetch/pom.xml"
	mvn -q -B -f "$out/fetch/pom.xml" dependency:copy-dependencies -DoutputDirectory="$plugins"
	mv "$plugins"/biz.aQute.bnd-*.jar "$out/fetch/bnd.jar"
	# the Equinox launcher starts the framework and ends the JVM when the workbench closes
	mv "$plugins"/org.eclipse.equinox.launcher-*.jar "$out/launcher.jar"

	# jars without an OSGi manifest on Maven Central, wrapped as bundles
	wrap() { # jar symbolic-name version export-package
		local jar=("$plugins"/$1-*.jar)
		printf 'Export-Package: %s\nImport-Package: org.apache.batik.*,org.w3c.css.sac.*,org.w3c.dom.*,*;resolution:=optional\n-nouses: true\n-noimportjava: true\n-noextraheaders: true\n' "$4" > "$out/fetch/$2.bnd"
		java -jar "$out/fetch/bnd.jar" wrap -f -b "$2" -v "$3" -p "$out/fetch/$2.bnd" -o "$plugins/$2_$3.jar" "${jar[0]}"
		rm "${jar[0]}"
	}
	batik='org.apache.batik.*;version=1.17.0'
	wrap xml-apis-ext org.w3c.css.sac 1.3.4 'org.w3c.css.sac.*;version=1.3.0,org.w3c.dom.svg;version=1.1.0,org.w3c.dom.smil;version=1.0.0'
	wrap batik-constants org.apache.batik.constants 1.17.0 "$batik"
	wrap batik-i18n org.apache.batik.i18n 1.17.0 "$batik"
	wrap batik-util org.apache.batik.util 1.17.0 "$batik"
	wrap batik-css org.apache.batik.css 1.17.0 "$batik"
	wrap batik-shared-resources org.apache.batik.shared.resources 1.17.0 '!*'
	wrap xmlgraphics-commons org.apache.xmlgraphics 2.9.0 'org.apache.xmlgraphics.*;version=2.9.0'
	touch "$plugins/.complete"
fi

# the plug-in, unpacked (its pages are read as files), the stubs bundle and any extra bundles
mkdir -p "$out/dropins"
rm -rf "$out/dropins"/*
plugin_dir="$out/dropins/com.velmetia.platform.marketplace.client_1.0.0"
mkdir -p "$plugin_dir"
(cd "$plugin_dir" && jar xf "$root/target/com.velmetia.platform.marketplace.client-1.0.0.jar")
cp "$root/stubs/target/marketplace-client-stubs-1.0.0.jar" "$out/dropins/"
for extra in "$@"; do cp "$extra" "$out/dropins/"; done

# configuration/config.ini
mkdir -p "$out/configuration"
framework=$(ls "$plugins"/org.eclipse.osgi-*.jar)
bundles=()
for jar in "$plugins"/*.jar "$out/dropins"/*; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) spec="@2:start" ;;
		org.eclipse.core.runtime-*) spec="@start" ;;
		*) spec="" ;;
	esac
	bundles+=("reference:file:$jar$spec")
done
printf 'org.eclipse.ui.browser/browser-choice=0\n' > "$out/configuration/plugin_customization.ini"
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.framework=file:$framework"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "eclipse.ignoreApp=false"
	echo "osgi.checkConfiguration=true"
	echo "osgi.clean=true"
	echo "eclipse.pluginCustomization=$out/configuration/plugin_customization.ini"
} > "$out/configuration/config.ini"
