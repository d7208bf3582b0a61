#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, compiles resources with Debian's aapt (aapt1) and writes
#   target/generated-sources/r/**/R.java      (app package + every library package except the hand-written one)
#   target/android/resources.ap_, R.txt       (binary resource apk for Robolectric)
#   target/android/aar-main.cp, aar-test.cp   (classes.jar / libs/*.jar lists, ':'-separated, Maven order)
# Inputs: target/android/aars-main.txt, aars-test.txt (written by dependency:build-classpath, includeTypes=aar)
# usage: android-res.sh <basedir> <builddir> <local-repo>
set -euo pipefail
BASE=$1 T=$2 REPO=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
PINNED_R=$BASE/src/main/java/androidx/core/R.java   # hand-written R: no R generated for its package, its ids are pinned
OUT=$T/android GEN=$T/generated-sources/r
mkdir -p "$OUT" "$T/aars"

unpack() {   # <aar> -> prints unpack dir (target/aars/<groupId>.<artifactId>.<version>)
  local rel=${1#"$REPO"/}; local d=$T/aars/$(echo "${rel%/*}" | tr / .)
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"; touch "$d/.unpacked"; fi
  echo "$d"
}
jars() { echo "$1/classes.jar"; ls "$1"/libs/*.jar 2>/dev/null || true; }

SKIP_PKG=$( [ -f "$PINNED_R" ] && sed -n 's/^package \([A-Za-z0-9_.]*\);.*/\1/p' "$PINNED_R" || true)
RES=(-S "$BASE/src/main/res") LIBRES=() PKGS=() MAINCP=() TESTCP=()
for f in $(tr ':' ' ' < "$OUT/aars-main.txt"); do            # Maven order ~ consumers before dependencies
  d=$(unpack "$f"); MAINCP+=($(jars "$d"))
  # the old support library (pulled in by arouter-api) brings classes only: its res clash with AndroidX's
  case $f in */com/android/support/*) continue;; esac
  [ -d "$d/res" ] && LIBRES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ "$p" != "$SKIP_PKG" ] && PKGS+=("$p")
done
for f in $(tr ':' ' ' < "$OUT/aars-test.txt"); do TESTCP+=($(jars "$(unpack "$f")")); done
(IFS=:; echo "${MAINCP[*]}" > "$OUT/aar-main.cp"; echo "${TESTCP[*]}" > "$OUT/aar-test.cp")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
AAPT=(aapt package -f --auto-add-overlay --no-crunch -M "$MANIFEST" -I "$FW" "${ASSETS[@]}")

PIN=()
if [ -f "$PINNED_R" ]; then
  # pass 1: learn the merged table (real names with dots, which types exist)
  "${AAPT[@]}" "${RES[@]}" "${LIBRES[@]}" -F "$OUT/pass1.ap_"
  declare -A REAL FIRST SLOT_USED TYPE_SLOT
  while read -r t n; do REAL[$t/${n//[.:-]/_}]=$n; FIRST[$t]=${FIRST[$t]:-$n}; done < <(aapt dump resources "$OUT/pass1.ap_" \
      | sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p')
  mkdir -p "$OUT/pinned-res/values"; : > "$OUT/pinned.txt"
  { echo '<resources>'; cls=
    while IFS= read -r line; do
      if [[ $line =~ class[[:space:]]+([A-Za-z_]+) ]]; then cls=${BASH_REMATCH[1]}; continue; fi
      [[ $cls == styleable || $cls == R ]] && continue
      [[ $line =~ int[[:space:]]+([A-Za-z0-9_]+)[[:space:]]*=[[:space:]]*(0[xX][0-9a-fA-F]+|[0-9]+)[[:space:]]*\; ]] || continue
      f=${BASH_REMATCH[1]} id=$(printf '0x%08x' "${BASH_REMATCH[2]}") n=${REAL[$cls/${BASH_REMATCH[1]}]:-}
      [ -z "$n" ] && { echo "android-res: $cls/$f not in resource table, not pinned" >&2; continue; }
      echo "  <public type=\"$cls\" name=\"$n\" id=\"$id\"/>"; echo "$cls $f $id" >> "$OUT/pinned.txt"
      TYPE_SLOT[$cls]=$(( (id >> 16) & 0xff )); SLOT_USED[$(( (id >> 16) & 0xff ))]=1
    done < "$PINNED_R"
    # aapt1 aborts ("First type is not attr!") unless type slot 0x01 is attr or empty, and unpinned types fill
    # the lowest free slots -> pin one entry of every other type into free slots (0x01 only for attr).
    s=2; for t in "${!FIRST[@]}"; do
      [ -n "${TYPE_SLOT[$t]:-}" ] && continue
      if [ "$t" = attr ] && [ -z "${SLOT_USED[1]:-}" ]; then slot=1; else
        while [ -n "${SLOT_USED[$s]:-}" ]; do s=$((s+1)); done; slot=$s; fi
      SLOT_USED[$slot]=1; printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$t" "${FIRST[$t]}" "$slot"
    done
    echo '</resources>'; } > "$OUT/pinned-res/values/public.xml" < /dev/null
  { echo '<resources>'; awk '$1=="id"{print "  <item type=\"id\" name=\"" $2 "\"/>"}' "$OUT/pinned.txt"; echo '</resources>'; } \
      > "$OUT/pinned-res/values/ids.xml"
  PIN=(-S "$OUT/pinned-res")
fi

# pass 2: resource apk + R.java for the app package and --extra-packages
rm -rf "$GEN"; mkdir -p "$GEN"
"${AAPT[@]}" -m -J "$GEN" --output-text-symbols "$OUT" --extra-packages "$EXTRA:com.dalbemex.component.common:com.dalbemex.component.check:com.dalbemex.component.steamlogin" \
    "${RES[@]}" "${PIN[@]}" "${LIBRES[@]}" -F "$OUT/resources.ap_"

if [ -f "$PINNED_R" ]; then   # fail the build if aapt did not honour a pin
  while read -r t f id; do grep -q "^int $t $f $id\$" "$OUT/R.txt" || { echo "android-res: pin $t/$f=$id NOT honoured" >&2; exit 1; }
  done < "$OUT/pinned.txt"
fi
echo "android-res: $(wc -l < "$OUT/R.txt") symbols, R packages: $EXTRA"
