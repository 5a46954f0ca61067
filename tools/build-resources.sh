#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the part of an Android build that Maven has no plugin for.
# - each AAR copied to target/aar is unpacked; its classes.jar goes onto the class path (target/classes,
#   or target/test-classes for the test-only androidx.test monitor);
# - its res/ and src/main/res are compiled with Debian's aapt2 and linked, against the framework
#   resources of android-all 14 (Debian's framework-res.apk is Android 10 and lacks what androidx names),
#   into target/resources.ap_ and R.java for the app and every AAR package;
# - Robolectric is told where the linked resources are (com/android/tools/test_config.properties).
set -euo pipefail
base=$1
t=${2:-$base/target}
mkdir -p "$t/aar-x" "$t/res-compiled" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

links=()
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/res/values/values.xml" ]; then
            # This aapt2 knows no <macro>: put each macro's value where @macro/NAME is used.
            python3 - "$dir/res" <<'EOF'
import pathlib, re, sys
res = pathlib.Path(sys.argv[1]); values = res / "values" / "values.xml"
text = values.read_text(encoding="utf-8")
macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
if macros:
    values.write_text(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text), encoding="utf-8")
    for f in res.rglob("*.xml"):
        s = f.read_text(encoding="utf-8")
        n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
        if n != s:
            f.write_text(n, encoding="utf-8")
EOF
        fi
        [ -d "$dir/res" ] && aapt2 compile --dir "$dir/res" -o "$t/res-compiled/$name.zip"
        dest=$t/classes
        case $name in monitor-*) dest=$t/test-classes ;; esac
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
        done
    fi
    [ -f "$t/res-compiled/$name.zip" ] && links+=(-R "$t/res-compiled/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

framework=$t/framework/android-14.apk
if [ ! -f "$framework" ]; then
    (cd "$t/framework" && unzip -qo android-all-*.jar resources.arsc AndroidManifest.xml && zip -q0 android-14.apk resources.arsc AndroidManifest.xml)
fi

rm -rf "$t/res-compiled/app.zip" "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt2 compile --dir "$base/src/main/res" -o "$t/res-compiled/app.zip"
rm -f "$t/resources.ap_"
aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${links[@]}" -R "$t/res-compiled/app.zip" \
    --java "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" 2>&1 \
    | grep -v 'Unknown chunk type' || true
[ -f "$t/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.evbevan.mixia
EOF
