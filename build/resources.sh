#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of every AAR on the class path,
# turns src/main/res into R and a resource package with Debian's aapt, and writes the
# test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

unpack() { # $1 = folder of AARs, $2 = classes folder, $3 = folder of unpacked AARs
    find "$1" -name '*.aar' | sort | while read -r aar; do
        dir="$3/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
        done
    done
}
mkdir -p "$target/classes" "$target/test-classes" "$target/aars/unpacked/main" "$target/aars/unpacked/test"
unpack "$target/aars/main" "$target/classes" "$target/aars/unpacked/main"
# Test-only AARs (androidx.test and what it brings): those not already on the main class path.
mkdir -p "$target/aars/test-only"
(cd "$target/aars/test" && find . -name '*.aar' | while read -r aar; do
    [ -f "$target/aars/main/$aar" ] || { mkdir -p "$target/aars/test-only/$(dirname "$aar")"; cp "$aar" "$target/aars/test-only/$aar"; }
done)
unpack "$target/aars/test-only" "$target/test-classes" "$target/aars/unpacked/test"

# Resources: the app's own first, then each library's; R for the app and every library package.
res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/unpacked/main/*; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/res"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/res/resources.ap_"

config="$target/test-config/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/res/resources.ap_
android_custom_package=com.fennolor.cleanerboosterapp
PROPS
