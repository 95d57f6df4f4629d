#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path, so this unpacks
# every AAR that Maven copied to target/aar. Their classes go to target/classes (compile and test class path; the
# test-only androidx.test ones to target/test-aar-classes), their res and manifest packages go to Debian's aapt, which
# generates the R classes of the app and of every library and the resources apk that Robolectric loads.
set -euo pipefail
t=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$t/classes" "$t/test-aar-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"
res=()
pkgs=()
# androidx first, so that the support library's copies of the classes both carry win
for f in $(ls "$t"/aar/androidx.*.aar) $(ls "$t"/aar/*.aar | grep -v '/androidx\.'); do
    name=$(basename "$f" .aar)
    dest="$t/classes"
    case "$name" in androidx.test.*) dest="$t/test-aar-classes" ;; esac
    tmp=$(mktemp -d)
    unzip -qo "$f" -d "$tmp"
    # exit code 11: an umbrella AAR whose classes.jar is empty
    unzip -qqo "$tmp/classes.jar" -d "$dest" || [ $? -eq 11 ]
    pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$name" in androidx.test.*) ;; *) pkgs+=("$pkg") ;; esac
    # androidx.core and androidx.coordinatorlayout redefine attrs of their support 28 twins in another format
    case "$name" in androidx.core.core-*|androidx.coordinatorlayout.*|androidx.test.*) ;; *)
        if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
            rm -rf "$t/aar-res/$name"
            mv "$tmp/res" "$t/aar-res/$name"
            res+=(-S "$t/aar-res/$name")
        fi ;;
    esac
    rm -rf "$tmp"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-aar-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=at.cloudfacesapp
EOF
