#!/usr/bin/env bash
# Maven-side Android build step (called by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath),
#  2. copies each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#     target/test-classes (test-only AARs), so kotlinc, javac and surefire see them,
#  3. patches aapt2-only XML in the AARs' res/ so Debian's aapt (v1) accepts it,
#  4. runs aapt over src/main/res plus every AAR's res/ (app first, then AARs in Maven's
#     resolution order, --auto-add-overlay) against Debian's framework-res.apk (API 29), writing
#     the app's R.java + R.txt and target/resources.ap_, the binary resource apk that
#     Robolectric reads (named in com/android/tools/test_config.properties),
#  5. writes one R.java per library package (symbols of that AAR's R.txt, ids from the app);
#     the project's own library packages (third argument) get the app's whole R from aapt.
# Details go to target/android-aar.log. Needs: bash, unzip, awk, aapt, android-framework-res.
set -euo pipefail

BASEDIR=${1:?basedir}
APP_PACKAGE=${2:?app package}
# the project's own library packages whose R classes come from src/main/res (colon-separated)
OWN_PACKAGES=${3:-}
T="$BASEDIR/target"
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

split() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t MAIN_AARS < <(split "$T/aar-main.txt")
mapfile -t ALL_AARS  < <(split "$T/aar-test.txt")

mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

is_main() { local x; for x in "${MAIN_AARS[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }

RES_ARGS=()
PKGS=()
PKG_RTXT=()
for aar in "${ALL_AARS[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt2-only XML that Debian's aapt (v1) rejects:
    #   <id name="x"/>                       -> <item type="id" name="x"/>
    #   <attr format="..." name="android:x"/> (re-typing a framework attr in a styleable) -> drop format
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      #   "@id/x" used before the "@+id/x" that defines it (aapt1 compiles in one pass) -> "@+id/x"
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if is_main "$aar"; then dest="$T/classes"; else dest="$T/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class"
  if is_main "$aar"; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then PKGS+=("$pkg"); PKG_RTXT+=("$dir/R.txt"); fi
    fi
  fi
done

ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")

GEN="$T/generated-sources/r"
: > "$T/android-aar.log"
rm -rf "$GEN"; mkdir -p "$GEN"
# App R.java (every symbol, final ids), R.txt, and the binary resource apk for Robolectric.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  ${OWN_PACKAGES:+--extra-packages "$OWN_PACKAGES"} \
  -J "$GEN" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"

# One R class per library package, holding only the symbols of that library's R.txt,
# with the ids aapt gave them in the app (what the Android Gradle plugin does too).
# (aapt --extra-packages would write every symbol into every package: ~2 MB of R.java each.)
declare -A DONE=()
for i in "${!PKGS[@]}"; do
  pkg=${PKGS[$i]}; rtxt=${PKG_RTXT[$i]}
  [ -n "${DONE[$pkg]:-}" ] && continue; DONE[$pkg]=1
  out="$GEN/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v logf="$T/android-aar.log" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3
      if (!(k in val)) { missing++; next }
      if (k in seen) next; seen[k] = 1
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " (arr[k] ? "int[] " : "int ") $3 " = " val[k] ";\n" }
    END {
      print "/* generated by build-tools/android-aar.sh from the app R.txt */"
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
      print "}"
      if (missing) print pkg ": " missing " symbols of its R.txt are not in the app R.txt (resources of older dependency versions)" >> logf
    }' "$T/R.txt" "$rtxt" > "$out"
done
echo "android-aar.sh: ${#ALL_AARS[@]} AARs, ${#DONE[@]} library R classes, resources -> $T/resources.ap_" >> "$T/android-aar.log"
