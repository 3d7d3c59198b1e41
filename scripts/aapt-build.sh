#!/usr/bin/env bash
# Android resource step for a Maven-only build (no Gradle, no SDK).
#   $1 = project basedir, $2 = target dir
# Input : target/aar/main/*.aar  (runtime-scope AARs, copied by maven-dependency-plugin:copy-dependencies)
#         target/aar/all/*.aar   (all AARs incl. test-scope ones)
# Output: target/generated-sources/r/**/R.java    (app R + one R per library package)
#         target/resources.ap_                    (binary manifest + resources.arsc + compiled res)
#         target/classes/                         <- classes.jar (+ libs/*.jar) of every runtime AAR
#         target/test-classes/                    <- classes of test-only AARs (androidx.test:monitor ...)
#         target/test-classes/com/android/tools/test_config.properties (tells Robolectric where it all is)
set -euo pipefail
BASE=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
FW_API=${FW_API:-29}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# The list of android:attr names that Debian's framework-res.apk (API 29) knows.
FWATTRS=$T/aar/fw-attrs.txt; mkdir -p "$T/aar"
[ -s "$FWATTRS" ] || "$AAPT" dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z_]+' \
  | sed 's#.*/##' | sort -u > "$FWATTRS"

# AAR res/ is written for aapt2 and a newer framework; rewrite what aapt1 + API-29 framework-res reject:
#  - res/*-vNN/ with NN > FW_API is deleted: it refers to framework resources aapt can't know
#    (@android:color/system_neutral1_1000, android:lStar ...); Robolectric then uses the base values
#  - <id name="x"/>                          -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  - <attr format="float" name="android:y"/> in a styleable -> no format   ("Attribute android:y has already been defined")
#  - <dimen name="z">30%</dimen>              -> <item type="dimen" format="fraction">   ("Fraction types not allowed")
#  - <macro name="m">v</macro> (aapt2 only)   -> expanded: every @macro/m replaced by v, macro deleted
#  - android:X unknown to the API-29 framework (android:lStar of core >= 1.7):
#      <attr name="android:X"/> in a styleable -> <attr name="android_X"/> (an app attr, so R.styleable.Foo_android_X
#      still exists for the library code, it just never has a value); style items / XML attributes using it are dropped
fix_res() {
  [ "${FIX_RES:-1}" = 1 ] || return 0   # FIX_RES=0: use the AAR resources as shipped (to see what breaks)
  local r=$1 q v f
  [ -d "$r" ] || return 0
  # drop res/*-vNN (NN > FW_API) but remember what they declared: resources that exist ONLY there
  # (material's m3_dynamic_* colors) still get an R field, via a placeholder in the lowest-priority res dir
  local ph=$r/../fixed-placeholders.txt; : > "$ph"
  find "$r" -mindepth 1 -maxdepth 1 -type d | while read -r q; do
    v=$(sed -nE 's/.*-v([0-9]+)$/\1/p' <<<"$q"); if [ -n "$v" ] && [ "$v" -gt "$FW_API" ]; then
      case $(basename "$q") in
        values*) cat "$q"/*.xml | grep -oE '<(color|dimen|string|bool|integer|drawable|style) name="[^"]+"|<item [^>]*type="[a-z]+"[^>]*>' \
                   | sed -E 's#^<item .*name="([^"]+)".*type="([a-z]+)".*#\2 \1#; s#^<item .*type="([a-z]+)".*name="([^"]+)".*#\1 \2#; s#^<([a-z]+) name="([^"]+)"#\1 \2#' >> "$ph" || true ;;
        *) t=$(basename "$q"); t=${t%%-*}; for f in "$q"/*; do n=$(basename "$f"); echo "$t ${n%%.*}"; done >> "$ph" ;;
      esac
      rm -rf "$q"
    fi
  done
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # macros
  if grep -rqs '<macro ' "$r"/values*; then
    local sedf; sedf=$(mktemp)
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$r"/values* \
      | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' \
      | while IFS=$'\t' read -r m val; do
          val=${val//\\/\\\\}; val=${val//&/\\&}; val=${val//|/\\|}
          printf 's|@macro/%s(["<])|%s\\1|g\n' "$m" "$val"
        done > "$sedf"
    for i in 1 2 3; do grep -rlqs '@macro/' "$r" || break; grep -rl '@macro/' "$r" | xargs sed -i -E -f "$sedf"; done
    find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E '/<macro name=/d' {} +
    rm -f "$sedf"
  fi
  # android attributes the old framework doesn't know
  local unknown
  unknown=$(grep -rhoE 'android:[A-Za-z_]+' "$r" --include=*.xml | sed 's/android://' | sort -u | comm -23 - "$FWATTRS" \
            | grep -vxE 'Theme.*|Widget.*|TextAppearance.*|Animation.*|anim|attr|string|style|integer|color|drawable|dimen|id|layout|bool|array' || true)
  for x in $unknown; do
    if grep -rqsE "(<attr name=|<item name=| )\"?android:$x[\"=]" "$r"; then
      echo "fix_res: ${r#$T/aar/x/}: android:$x unknown to framework-res API $FW_API" >&2
      grep -rlE "android:$x[\"=]" "$r" | xargs sed -i -E \
        -e "s#<attr name=\"android:$x\"#<attr name=\"android_$x\"#g" \
        -e "/<item name=\"android:$x\">.*<\/item>/d" \
        -e "s# android:$x=\"[^\"]*\"##g"
      grep -rqs "<attr name=\"android_$x\"" "$r" && echo "$x" >> "$r/../fixed-new-attrs.txt"
    fi
  done
  return 0
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }
unpack_classes() { # $1 aar dir, $2 dest
  # keep META-INF: kotlinc needs META-INF/*.kotlin_module to see top-level functions of Kotlin libraries
  if [ -f "$1/classes.jar" ]; then unzip -qo "$1/classes.jar" -d "$2"; fi
  for j in "$1"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}

# unzip each AAR once into target/aar/x/<name>/
X=$T/aar/x; mkdir -p "$X"
for a in "$T"/aar/all/*.aar; do
  n=$(basename "$a" .aar)
  [ -d "$X/$n" ] && [ "$X/$n" -nt "$a" ] && [ "$X/$n" -nt "$0" ] || { rm -rf "$X/$n"; unzip -qo "$a" -d "$X/$n"; fix_res "$X/$n/res"; }
done

resdirs=(-S "$BASE/src/main/res")
pkgs=()
for a in "$T"/aar/main/*.aar; do
  d=$X/$(basename "$a" .aar)
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ]; then resdirs+=(-S "$d/res"); fi
  # a library needs its own R class only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d")"); fi
done
for a in "$T"/aar/all/*.aar; do
  n=$(basename "$a" .aar)
  [ -f "$T/aar/main/$n.aar" ] || unpack_classes "$X/$n" "$T/test-classes"
done

# aapt1 can't resolve a forward reference to an @+id declared later (material's layouts do that):
# declare every @+id of every res dir up front. Also define the android_X stand-in attrs and the placeholders (see fix_res).
IDS=$T/aar/ids/values; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for a in "$T"/aar/main/*.aar; do d=$X/$(basename "$a" .aar); cat "$d"/fixed-new-attrs.txt 2>/dev/null || true; done | sort -u \
    | sed 's#.*#  <attr name="android_&" format="reference|string|color|dimension|boolean|integer|float|fraction"/>#'
  for a in "$T"/aar/main/*.aar; do d=$X/$(basename "$a" .aar); cat "$d"/fixed-placeholders.txt 2>/dev/null || true; done | sort -u \
    | while read -r t n; do case $t in
        color)    echo "  <color name=\"$n\">#FF000000</color>" ;;
        drawable) echo "  <drawable name=\"$n\">#00000000</drawable>" ;;
        dimen)    echo "  <dimen name=\"$n\">0dp</dimen>" ;;
        string)   echo "  <string name=\"$n\"></string>" ;;
        bool)     echo "  <bool name=\"$n\">false</bool>" ;;
        integer)  echo "  <integer name=\"$n\">0</integer>" ;;
        style)    echo "  <style name=\"$n\" parent=\"\"/>" ;;
        *)        echo "aapt-build: no placeholder for $t/$n (only in a -v$FW_API+ dir)" >&2 ;;
      esac; done
  for ((i=1; i<${#resdirs[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${resdirs[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/ids.xml"
resdirs+=(-S "$T/aar/ids")

extra=$(IFS=:; echo "${pkgs[*]}")
# assets (the app's and every runtime AAR's, e.g. threetenabp's time-zone data) travel inside resources.ap_
A=$T/aar/assets; rm -rf "$A"; mkdir -p "$A"
for d in "$X"/*/assets "$BASE/src/main/assets"; do if [ -d "$d" ]; then cp -r "$d/." "$A/"; fi; done
assets=(-A "$A")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${resdirs[@]}" "${assets[@]}" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$BASE/src/main")
PROPS

set +o pipefail   # head closes the pipes below early
# Safety net: every resource a library's R.txt names must be in the generated R (else NoSuchFieldError at run time).
APP_R=$(find "$GEN" -path "*/$(pkg_of "$BASE/src/main" | tr . /)/R.java")
awk '/public static final class [a-z_]+ *\{/ {match($0,/class [a-z_]+/); t=substr($0,RSTART+6,RLENGTH-6)}
     /public static (final )?int(\[\])? [A-Za-z0-9_]+ *=/ {match($0,/int(\[\])? [A-Za-z0-9_]+/); f=substr($0,RSTART,RLENGTH); sub(/int(\[\])? /,"",f); print t" "f}' \
  "$APP_R" | sort -u > "$T/aar/generated-r.txt"
for a in "$T"/aar/main/*.aar; do
  d=$X/$(basename "$a" .aar); [ -s "$d/R.txt" ] || continue
  miss=$(awk '{print $2" "$3}' "$d/R.txt" | sort -u | comm -23 - "$T/aar/generated-r.txt" | head -5 | tr '\n' ',')
  [ -z "$miss" ] || echo "aapt-build: WARNING $(basename "$d") resources missing from R: $miss (only fatal if that library code reads them: NoSuchFieldError)" >&2
done
exit 0
