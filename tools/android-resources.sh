#!/bin/sh
# What AGP would do before javac, for a Maven + Robolectric build (run by exec-maven-plugin, generate-sources).
#   $1  the AARs of the test classpath, ':'-separated (dependency:build-classpath)
#   $2  the android-all jar (its android.R$attr gives the ids of framework attrs newer than API 29)
#   $3  the app package
#   $4  the build directory (absolute)
#   $5, $6  the app's version name and code (BuildConfig)
# Needs Debian's aapt, android-framework-res and unzip; javap comes with the JDK.
set -eu
AARS=$1; ANDROID_ALL=$2; APP_PKG=$3
command -v aapt unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] \
  || { echo "needs: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
T=$4; AAR=$T/aar; GEN=$T/generated-sources/r; FW=/usr/share/android-framework-res/framework-res.apk
# target/classes starts each build with the AAR classes only: kapt has it on its classpath, and Dagger/Hilt
# skip generating what a previous build left there (cannot find symbol DaggerExampleApp_HiltComponents_SingletonC)
fresh_classes() { rm -rf "$T/classes"; cp -r "$T/aar-classes" "$T/classes"; }
# up to date? (nothing that feeds aapt is newer than its output)
[ -f $T/resources.ap_ ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res -newer $T/resources.ap_ | head -1)" ] && { fresh_classes; exit 0; }
rm -rf "$AAR" "$GEN" "$T/app-res" "$T/resources.ap_" "$T/aar-classes"; mkdir -p "$AAR" "$GEN" "$T/aar-classes" "$T/test-classes/com/android/tools"

# 1. Unpack the AARs; their classes go to target/classes (Maven puts no .aar on any classpath), via target/aar-classes.
RES=""; PKGS=""
for f in $(echo "$AARS" | tr ':' '\n' | grep '\.aar$'); do
  d=$AAR/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES="$RES -S $d/res"
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
cp -r src/main/res "$T/app-res"

# 2. aapt1 rejects some aapt2-era syntax: rewrite it in the copies (app's and libraries' res).
ALLRES="$T/app-res $AAR/*/res"
find $ALLRES -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +   # API 31+ folders
find $ALLRES -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
find $ALLRES -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +   # forward @id refs
cat $AAR/*/res/values/values.xml | sed -n \
  's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\([<"]\\)|\2\\1|g#p' > "$T/macros.sed"
[ -s "$T/macros.sed" ] && find $ALLRES -name '*.xml' -exec grep -l '@macro/\|<macro ' {} + \
  | xargs -r sed -i -f "$T/macros.sed" -e '/<macro name=/d'        # inline <macro>s (material >= 1.6)

# 3. Framework attrs newer than Debian's framework-res.apk (API 29), e.g. android:lStar (androidx.core >= 1.7)
#    or android:dataExtractionRules: an extra "android" package that defines them with their real ids.
STUB=$T/android-stub; mkdir -p "$STUB/res/values"
echo '<manifest package="android"/>' > "$STUB/AndroidManifest.xml"
MAX=$(aapt dump resources "$FW" | sed -n 's/.*spec resource 0x\(0101[0-9a-f]*\) android:attr.*/\1/p' | sort | tail -1)
{ echo '<resources>'
  javap -cp "$ANDROID_ALL" -constants 'android.R$attr' | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' \
    | awk -v max=$((0x$MAX)) '$2 > max { printf "<attr name=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }'
  echo '</resources>'; } > "$STUB/res/values/values.xml"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB.apk"

# 4. R.java for the app, and target/resources.ap_ (the binary resources Robolectric loads).
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$STUB.apk" \
  -S "$T/app-res" $RES -J "$GEN" -F "$T/resources.ap_" 2>&1 \
  | grep -v 'ResTable_typeSpec entry count\|is beyond type entryCount\|is larger than entry count\|Package not found for resource #0101' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# 5. Library R classes = empty subclasses of the app's R classes: same ids, and the JVM resolves
#    androidx.appcompat.R$attr.foo to the app's field (javac and kotlinc accept it too).
APP_R=$GEN/$(echo "$APP_PKG" | tr . /)/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in $(echo "$PKGS" | tr ' ' '\n' | sort -u | grep -vx "$APP_PKG"); do
  mkdir -p "$GEN/$(echo "$p" | tr . /)"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/$(echo "$p" | tr . /)/R.java"
done

# 6. BuildConfig, as AGP generates it, in the app package.
cat > "$GEN/$(echo "$APP_PKG" | tr . /)/BuildConfig.java" <<EOF
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $6;
  public static final String VERSION_NAME = "$5";
}
EOF

# 7. Robolectric's build-system contract (what AGP writes for unit tests).
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
fresh_classes
